/*
 * Test helper that builds MainActivity through its full lifecycle and calls GtMedia by posting
 * JSON to the WebView's androidBridge interface. It then polls the main looper until the bridge
 * evaluates a fromNative call carrying the same callbackId.
 */
package com.dalvelor.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as Android does and calls GtMedia the way Capacitor's native-bridge.js does. */
final class WebLayer {

    /**
     * Incremented on every call so each answer can be matched to its request.
     */
    private static int callbackId;

    private WebLayer() {}

    static MainActivity start() {
        // A device has a WebView installed; the Robolectric host has none.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        // MainActivity's setup runs against this WebView package.
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Posts the call to the WebView's androidBridge and returns what window.Capacitor.fromNative gets. */
    static JSONObject call(MainActivity activity, String method, JSONObject options) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        ShadowWebView shadow = shadowOf(webView);
        // The id is unique within a test run, so an earlier call's answer left as the last script
        // is skipped.
        String id = String.valueOf(++callbackId);
        ((MessageHandler) shadow.getJavascriptInterface("androidBridge")).postMessage(new JSONObject()
            .put("type", "message").put("callbackId", id).put("pluginId", "GtMedia")
            .put("methodName", method).put("options", options).toString());
        String prefix = "window.Capacitor.fromNative(";
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Idling the main looper runs the plugin's posted work and the bridge's reply.
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadow.getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                // The text between the prefix and the final ")" is the JSON answer.
                JSONObject answer = new JSONObject(js.substring(prefix.length(), js.length() - 1));
                if (id.equals(answer.getString("callbackId"))) return answer;
            }
            SystemClock.sleep(5);
        }
        // After ten seconds with no matching answer the test fails; the null return only satisfies
        // the compiler.
        fail("no answer to " + method);
        return null;
    }
}
