/*
 * Static helpers shared by the app: random alphanumeric strings, a flat map from a JSONObject's
 * top level, and one slot holding the pending WeChat pay callback until the entry activity passes
 * WeChat's answer to onWXPayResp.
 */
package cn.fenvito.user;

import com.tencent.mm.sdk.modelbase.BaseResp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BPSharedInApp {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    private static IOnWXPayCallback wxPayCallback;

    public static interface IOnWXPayCallback {
        public void onWXPayCallback(BaseResp baseResp);
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in CHARS; length 0 gives an empty
            // string, and a negative length makes the StringBuilder constructor throw.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are stored as json.get returns them, so nested objects and arrays stay
            // JSONObject and JSONArray instead of becoming maps.
            map.put(key, json.get(key));
        }
        return map;
    }

    public static void setWxPayCallback(IOnWXPayCallback callback) {
        // Replaces any callback still waiting, so only the latest one set gets the answer.
        wxPayCallback = callback;
    }

    /**
     * Hands WeChat's pay answer to the stored callback, which is then cleared so it runs once.
     */
    public static void onWXPayResp(BaseResp baseResp) {
        IOnWXPayCallback callback = wxPayCallback;
        wxPayCallback = null;
        if (callback != null) {
            callback.onWXPayCallback(baseResp);
        }
    }
}
