// Stand-in for the cocos2d-x engine's helper (not the project's own code): hands out the running
// engine activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }
}
