package com.zaltetor.alipay;

/**
 * 支付结果：resultStatus={…};memo={…};result={…}
 */
public class PayResult
{
	private String resultStatus;
	private String memo;

	public PayResult(String rawResult) {
		resultStatus = field(rawResult, "resultStatus");
		memo = field(rawResult, "memo");
	}

	// The value between "name={" and the "}" that closes it, before the next ";" or the end.
	private static String field(String rawResult, String name) {
		String start = name + "={";
		int from = rawResult.indexOf(start);
		if (from < 0) return "";
		from += start.length();
		int end = rawResult.indexOf("};", from);
		return rawResult.substring(from, end < 0 ? rawResult.lastIndexOf('}') : end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
