package cn.fenvito.user;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BPCordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadUrl(launchUrl);
    }

    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String protocol = "fenvito://";
            String subCmdApp = "app/";
            String prefix = protocol + subCmdApp;
            String uri = intent.getData().toString();
            // Handled once: a later onStart of this activity does not send the link again.
            intent.setAction(null);

            if (uri.startsWith(prefix)) {
                String route = uri.substring(prefix.length());
                String hash = "#/" + route;

                JSONObject args = new JSONObject();
                try {
                    args.put("hash", hash);
                } catch (JSONException e) {}

                if (isWebviewPluginReady) {
                    sendEventToJSWithArgs("openAppState", args);
                } else {
                    // Stays in the pool until setIsWebviewPluginReady sends it.
                    HashMap<String, JSONObject> map = new HashMap<>();
                    map.put("openAppState", args);
                    jsEventPool.add(map);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
}
