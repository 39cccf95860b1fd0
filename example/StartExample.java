// The README's start: launches AppActivity and makes the game's calls; NativeSide prints each answer.

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorteno.mobile.platform.AppActivity;
import com.dorteno.mobile.platform.FgInterFace;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.GameServer;
import stubs.NativeSide;

/**
 * Robolectric runs AppActivity on the JVM, and the shadows below play the device's dialog, picker
 * result and content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception
	{
		// The server starts before the activity and is stopped at the end, because a later start
		// cannot bind port 8682 while this one still holds it.
		GameServer.start();
		// setup() drives the activity through onCreate, so FgInterFace already holds the activity
		// when the calls below run.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("GetPackInfo() = " + FgInterFace.GetPackInfo());
		System.out.println("getIMEI() = " + FgInterFace.getIMEI(activity));

		System.out.println("RoleLogin()");
		FgInterFace.RoleLogin();
		// NativeSide.await counts every native callback so far, so the targets add up: 1 after
		// login, 2 after recharge and 3 after the upload.
		NativeSide.await(1);

		System.out.println("doRecharge(9, 6, 10001, 3, \"S1\", \"0\", \"gold\")");
		FgInterFace.doRecharge(9, 6, 10001, 3, "S1", "0", "gold");
		NativeSide.await(2);

		System.out.println("SelectPic(...), 相册, a picture of 2048 bytes");
		// Without this grant, SelectPic asks for the permission instead of opening the picker.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		FgInterFace.SelectPic("10001", "https://sg.game.example:8682/sg/uploadhead", "1");
		// Idling the main looper lets the chooser dialog appear before its first item is clicked.
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Uri picture = Uri.parse("content://media/external/images/media/1");
		// These 2048 bytes are what SelectPicture copies into its cache file and uploads.
		shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[2048]));
		// receiveResult goes through AppActivity.onActivityResult, which forwards the result to
		// SelectPicture.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
		NativeSide.await(3);

		System.out.println("RoleLogin()");
		// No await follows, so the server stops without waiting for this login's callback.
		FgInterFace.RoleLogin();
		GameServer.stop();
	}
}
