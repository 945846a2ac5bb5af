package com.zaltetor.alipay;

/**
 * <p>
 * 支付宝开放平台密钥配置类。将支付宝开放平台颁发给商户的PID和密钥配置到下列字段中。
 * </p>
 */
public final class Keys 
{
	// 商户PID
	public static final String PARTNER = "";

	// 商户收款账号
	public static final String SELLER = "";

	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";

	// 支付宝公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	
}
