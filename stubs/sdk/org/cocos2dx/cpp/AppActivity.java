// Stand-in for the cocos2d-x project template's AppActivity (not the project's own code): the game
// activity's engine base, adding nothing to Cocos2dxActivity.
package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
}
