package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity, which is not part of this repository. The engine
 * (its GL view, renderer and native loop) is not rebuilt: this is only the Activity that the game's
 * bridge extends.
 */
public class Cocos2dxActivity extends Activity {
}
