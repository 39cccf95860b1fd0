/*
 * Gives every test the same fresh start, because FgInterFace, the SDK singleton and NativeSide
 * keep static state across tests in one JVM.
 */
package com.dorteno.mobile.platform;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.GameServer;
import stubs.NativeSide;

/** Each test is a new start of the app: the game's server running, AppActivity launched. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	protected AppActivity activity;

	@Before
	public void startApp() throws Exception
	{
		// Clearing these fields keeps a login flag or device id from an earlier test from leaking
		// in. A null sInstance makes the next getInstance build the default SDK again, which
		// undoes any override a test installed.
		ReflectionHelpers.setStaticField(FgInterFace.class, "mActivity", null);
		ReflectionHelpers.setStaticField(FgInterFace.class, "islogined", false);
		ReflectionHelpers.setStaticField(FgInterFace.class, "DeviceId", null);
		ReflectionHelpers.setStaticField(MiCommplatform.class, "sInstance", null);
		// Counts passed to NativeSide.await are totals, so the list must start empty.
		NativeSide.calls.clear();
		GameServer.start();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void stopServer()
	{
		// Stopping frees port 8682 so the next test's start can bind it again.
		GameServer.stop();
	}
}
