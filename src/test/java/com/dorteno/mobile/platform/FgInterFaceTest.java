/*
 * Checks FgInterFace's calls that need no network against a freshly started AppActivity from
 * GameTestBase. It covers how start stores the activity, how role data is parsed, that the device
 * id survives losing its cached value, the pack info and the calls that start activities. Static
 * fields are read and reset by name through ReflectionHelpers, so renaming them in FgInterFace
 * breaks these tests.
 */
package com.dorteno.mobile.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FgInterFaceTest extends GameTestBase {

	@Test
	public void startHandsTheActivityToFgInterFaceAndSelectPicture()
	{
		assertSame(activity, ReflectionHelpers.getStaticField(FgInterFace.class, "mActivity"));
		assertSame(activity, ReflectionHelpers.getStaticField(SelectPicture.class, "mActivity"));
	}

	@Test
	public void setRoleInfoStoresThePlayer()
	{
		// The clock is fixed so the expected creation time can be worked out: 1700000000000 ms
		// gives mCreateTime 1700000000, which is in seconds.
		SystemClock.setCurrentTimeMillis(1700000000000L);
		// The expectations show the leading S stripped from "S12" and the vip level 3 turned into
		// "vip3".
		FgInterFace.setRoleInfo(7, "name", 3, "10", "S12", 0, "server", 0);
		assertEquals("7", FgInterFace.RoleId);
		assertEquals("vip3", FgInterFace.RoleVip);
		assertEquals("12", FgInterFace.ServerId);
		assertEquals(1700000000, FgInterFace.mCreateTime);
	}

	@Test
	public void talkingDataActionsOneAndSixSetTheRole()
	{
		// The assertions tie the third comma field, S3, to ServerId "3" and the tenth, 555, to
		// mCreateTime. The role id comes from the first argument, not from the text.
		FgInterFace.SetTalkingData(42, 1, "app,5,S3,Guan,2,900,30,x,1,555,mi");
		assertEquals("42", FgInterFace.RoleId);
		assertEquals("3", FgInterFace.ServerId);
		assertEquals(555, FgInterFace.mCreateTime);
		FgInterFace.SetTalkingData(43, 6, "app,5,S4,Guan,6,900,30,x,1,556,mi");
		assertEquals("43", FgInterFace.RoleId);
		assertEquals("vip6", FgInterFace.RoleVip);
	}

	@Test
	public void deviceIdIsMadeOnceAndReadBackFromItsFile()
	{
		// getIMEI is called off the main thread, as the game would call it from its GL thread, and
		// joined before the checks.
		String id = CompletableFuture.supplyAsync(() -> FgInterFace.getIMEI(activity)).join(); // as from the GL thread
		assertTrue(id, id.startsWith("[fake]"));
		assertEquals(id, FgInterFace.getDeviceId(activity));
		// Clearing the cached field makes getDeviceId look again. Getting the same value shows the
		// id was kept beyond the static field and not made anew.
		ReflectionHelpers.setStaticField(FgInterFace.class, "DeviceId", null);
		assertEquals(id, FgInterFace.getDeviceId(activity));
	}

	@Test
	public void packInfoComesFromTheManifest()
	{
		assertEquals("{'packname':'com.sgdlz.mi','version':'1.0','channel':'xiaomi','gameid':'2'}", FgInterFace.GetPackInfo());
	}

	@Test
	public void switchAccountRestartsTheActivity()
	{
		Intent intent = activity.getIntent();
		FgInterFace.SwitchAccount();
		assertTrue(activity.isFinishing());
		// filterEquals compares action, data, type, class and categories but not extras, so the
		// restart only has to target the same activity in the same way.
		assertTrue(intent.filterEquals(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void callPhoneOpensTheFilingPage()
	{
		FgInterFace.callPhone();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the action and the host of the opened page are checked.
		assertEquals("beian.miit.gov.cn", intent.getData().getHost());
	}
}
