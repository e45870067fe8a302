/*
 * Turns a callback name and a JSON argument into a PlatformApi call and queues it to run on the
 * engine's GL thread through the JavaScript bridge.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JsTool {

    /**
     * 在GL线程调用脚本的 PlatformApi.cbFuncName(data)
     */
    public static void sendToPlatformApiCbFunc(String cbFuncName, JSONObject data) {
        // The JSON text goes in as a literal, so name fbLoginCb with {"result":1} gives
        // PlatformApi.fbLoginCb({"result":1});.
        final String script = String.format("PlatformApi.%s(%s);", cbFuncName, data.toString());
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
