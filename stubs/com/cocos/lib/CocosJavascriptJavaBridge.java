// Stand-in for the game engine's Java bridge (com.cocos.lib, not served here): only what FullActivity calls.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "evalString";

    /** There is no script layer here: each script is logged under TAG, where the launcher and tests read it. */
    public static void evalString(String script) {
        // Nothing is evaluated, unlike the engine's bridge, which runs the script.
        Log.i(TAG, script);
    }
}
