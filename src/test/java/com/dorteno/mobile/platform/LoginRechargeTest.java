/*
 * Drives sign-in and recharge through FgInterFace, with the SDK swapped per test and GameServer
 * answering over HTTPS. Results are read from the native callbacks that NativeSide recorded.
 * Without sdk(...), the default SDK signs in with a random numeric uid and leaves every payment
 * unpaid. purchases collects each MiBuyInfo handed to billing, so tests can check what FgInterFace
 * built.
 */
package com.dorteno.mobile.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.GameServer;
import stubs.NativeSide;

public class LoginRechargeTest extends GameTestBase {

	private final List<MiBuyInfo> purchases = new ArrayList<>();

	/** The SDK signs in with loginCode and the given uid; with paid, billing answers paid. */
	private void sdk(final int loginCode, final String uid, final boolean paid)
	{
		// The anonymous subclass's initializer replaces the singleton, so
		// MiCommplatform.getInstance returns it until GameTestBase clears it before the next test.
		new MiCommplatform() {
			{
				sInstance = this;
			}

			@Override
			public void miLogin(Activity activity, OnLoginProcessListener listener)
			{
				listener.finishLoginProcess(loginCode, new MiAccountInfo(uid, "session"));
			}

			@Override
			public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener)
			{
				purchases.add(buyInfo);
				// paid answers 0; otherwise it gives the same -18003 as the default stub.
				listener.finishPayProcess(paid ? 0 : -18003);
			}
		};
	}

	private String login() throws Exception
	{
		// await waits for a total, so the target is one more than the calls already recorded, and
		// the newest entry is this login's result.
		int count = NativeSide.calls.size() + 1;
		FgInterFace.RoleLogin();
		NativeSide.await(count);
		return NativeSide.calls.get(NativeSide.calls.size() - 1);
	}

	@Test
	public void loginSignsInAndVerifiesWithTheServer() throws Exception
	{
		String result = login();
		// The default stub's uid is 10000000 plus nextInt(90000000), so it lies from 10000000 to
		// 99999999 and is checked only as digits.
		assertTrue(FgInterFace.OpenId.matches("[0-9]+"));
		assertEquals("onBoLoLoginResult(" + FgInterFace.OpenId + ", 0, 0)", result);
	}

	@Test
	public void loginFailuresGiveMinusOneOrNothing() throws Exception
	{
		// A success code with an empty uid and the code -102 both expect the same result: an empty
		// id and -1.
		sdk(0, "", false);
		assertEquals("onBoLoLoginResult(, -1, )", login());
		sdk(-102, "1", false);
		assertEquals("onBoLoLoginResult(, -1, )", login());
		// Code -18006 produces no callback at all, which the count still at 2 right after
		// RoleLogin shows.
		sdk(-18006, "1", false);
		FgInterFace.RoleLogin();
		assertEquals(2, NativeSide.calls.size());
		sdk(0, "1", false);
		// With the server down, a successful sign-in still ends in -1. The server is started again
		// so the After step has a running server to stop.
		GameServer.stop();
		assertEquals("onBoLoLoginResult(, -1, )", login());
		GameServer.start();
	}

	@Test
	public void secondRoleLoginLogsOutAndThirdSignsInAgain() throws Exception
	{
		sdk(0, "1", false);
		// The first login succeeds and the second reports -1. The third signs in again and gives
		// uid 1 with status 0.
		login();
		assertEquals("onBoLoLoginResult(, -1, )", login());
		assertEquals("onBoLoLoginResult(1, 0, 0)", login());
	}

	@Test
	public void rechargeCreatesAnOrderAndPaysIt() throws Exception
	{
		login();
		// Default billing answers -18003, and the callback reports -1 with the server's order id:
		// uid 10001, server id S1, gift 3 and a counter. The counter is static in GameServer and
		// keeps rising across tests, hence the regex.
		FgInterFace.doRecharge(9, 6, 10001, 3, "S1", "0", "gold");
		NativeSide.await(2);
		assertTrue(NativeSide.calls.get(1), NativeSide.calls.get(1).matches("onRechargeResult\\(10001_S1_3_[0-9]+, -1\\)"));
	}

	@Test
	public void paidRechargeCarriesProductAndUser() throws Exception
	{
		sdk(0, "1", true);
		// Only the sixth argument differs between the two calls. With "0" the product code ends in
		// the fourth argument, 3, and with "1" it ends in the first, 9.
		FgInterFace.doRecharge(9, 6, 10001, 3, "S1", "0", "gold");
		NativeSide.await(1);
		FgInterFace.doRecharge(9, 6, 10001, 3, "S1", "1", "gold");
		NativeSide.await(2);
		assertEquals("onRechargeResult(" + purchases.get(0).cpOrderId + ", 0)", NativeSide.calls.get(0));
		// cpUserInfo joins the uid and the server id with a comma.
		assertEquals("10001,S1", purchases.get(0).cpUserInfo);
		assertEquals("com.sgdlz.mi.3", purchases.get(0).productCode);
		assertEquals("com.sgdlz.mi.9", purchases.get(1).productCode);
	}

	@Test
	public void refusedOrderStartsNoPayment() throws Exception
	{
		sdk(0, "1", true);
		// Uid 0 fails the server's [1-9][0-9]* check, so this order is refused and billing never
		// starts. Only the second call reaches miUniPay.
		FgInterFace.doRecharge(9, 6, 0, 3, "S1", "0", "gold");
		FgInterFace.doRecharge(9, 6, 10001, 3, "S1", "0", "gold");
		NativeSide.await(1);
		assertEquals(1, purchases.size());
		assertEquals("10001,S1", purchases.get(0).cpUserInfo);
	}
}
