// Stand-in for the cocos2d-x engine's Java activity (not the project's own code). The engine itself
// (the native library, its GL view and renderer) is not here: this is a plain Activity that
// remembers the running instance, which the engine's static helpers hand out.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
