// Stand-in for the Xiaomi game SDK's payment callback (the SDK is not rebuilt here).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

	void finishPayProcess(int code);
}
