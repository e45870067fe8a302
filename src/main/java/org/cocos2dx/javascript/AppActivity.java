/*
 * Sets up the game activity: once the engine activity is created, it initialises the crash,
 * Facebook, Google and Telegram modules. It then passes each activity result on to the Facebook,
 * Google and Telegram modules.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.bugly.CrashModule;
import org.cocos2dx.javascript.facebook.FBModule;
import org.cocos2dx.javascript.google.GoogleModule;
import org.cocos2dx.javascript.telegram.TGModule;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine's onCreate runs first, so the modules are initialised only after it.
        super.onCreate(savedInstanceState);

        CrashModule.init(this);
        FBModule.init(this);
        GoogleModule.init(this);
        TGModule.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FBModule.onActivityResult(requestCode, resultCode, data);
        GoogleModule.onActivityResult(requestCode, resultCode, data);
        TGModule.onActivityResult(requestCode, resultCode, data);
    }
}
