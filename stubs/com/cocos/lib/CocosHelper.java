// Stand-in for the game engine's Java bridge (com.cocos.lib, not served here): only what FullActivity calls.
package com.cocos.lib;

public class CocosHelper {
    /** There is no game thread here: the runnable runs at once. */
    public static void runOnGameThread(Runnable runnable) {
        // Runs on the caller's thread, unlike Cocos, which queues it for the game thread.
        runnable.run();
    }
}
