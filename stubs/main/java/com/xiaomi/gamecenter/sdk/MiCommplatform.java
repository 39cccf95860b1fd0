// Stand-in for the Xiaomi game SDK, a sign-in and billing service (not rebuilt here).
// Sign-in always succeeds with this device's one account and a new session id;
// billing always answers unpaid (-18003). Only tests may put another instance in its place.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {

	protected static MiCommplatform sInstance;

	private final String uid = String.valueOf(10000000 + new Random().nextInt(90000000));

	protected MiCommplatform()
	{
	}

	public static synchronized MiCommplatform getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new MiCommplatform();
		}
		return sInstance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener)
	{
		listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener)
	{
		System.out.println("MiCommplatform.miUniPay " + buyInfo.cpOrderId + " " + buyInfo.productCode
				+ " [" + buyInfo.cpUserInfo + "] x" + buyInfo.count + ": unpaid");
		listener.finishPayProcess(-18003);
	}
}
