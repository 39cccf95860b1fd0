// Stand-in for the game's C++ side (Cocos2d-x, not rebuilt here): under Robolectric it
// supplies FgInterFace's native callbacks, prints each call and keeps it for tests.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorteno.mobile.platform.FgInterFace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FgInterFace.class)
public class NativeSide {

	public static final List<String> calls = new CopyOnWriteArrayList<>();

	private static void called(String call)
	{
		System.out.println("game <- " + call);
		calls.add(call);
	}

	@Implementation
	protected static void onBoLoLoginResult(String mlogin_id, int mlogin_code, String iswhite)
	{
		called("onBoLoLoginResult(" + mlogin_id + ", " + mlogin_code + ", " + iswhite + ")");
	}

	@Implementation
	protected static void onRechargeResult(String oid, int status)
	{
		called("onRechargeResult(" + oid + ", " + status + ")");
	}

	@Implementation
	protected static void onSelectPicResult(String result)
	{
		called("onSelectPicResult(" + result + ")");
	}

	/** Runs the main looper until the game has had count calls, or ten seconds have passed. */
	public static void await(int count) throws InterruptedException
	{
		for (int i = 0; i < 500 && calls.size() < count; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
