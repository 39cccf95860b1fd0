// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here).
// It has no GL thread: runOnGLThread runs the task at once on the calling thread.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Unlike the engine's activity, this onCreate loads no native library and builds no GL view.
 */
public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(final Runnable runnable)
	{
		runnable.run();
	}
}
