/*
 * Runs the avatar flow from end to end. The game's SelectPic shows a dialog, and the tapped item
 * opens the gallery or the camera. The faked result goes through AppActivity to SelectPicture, and
 * the upload reaches GameServer. Its JSON reply with uid, server id and received file size must
 * come back through onSelectPicResult. The last test covers the path taken when storage access,
 * and for the camera also camera access, has not been granted.
 */
package com.dorteno.mobile.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.NativeSide;

public class SelectPictureTest extends GameTestBase {

	/**
	 * The path must be /sg/uploadhead, the only upload route GameServer serves.
	 */
	private static final String URL = "https://sg.game.example:8682/sg/uploadhead";

	/** The game asks for an avatar and the player taps the dialog's item. */
	private Intent choose(int item)
	{
		FgInterFace.SelectPic("77", URL, "3");
		// Idling the main looper lets the dialog appear before the item is clicked.
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Gives null when the tap started nothing, as the camera item does without permission.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void pickedPictureIsUploadedAndTheGameGetsTheAnswer() throws Exception
	{
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent pick = choose(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/5");
		// The server reports the length of the file part, so size 1234 shows every byte registered
		// here was copied into the cache file and uploaded.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[1234]));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		NativeSide.await(1);
		assertEquals("onSelectPicResult({\"uid\":\"77\",\"serverid\":\"3\",\"size\":1234})", NativeSide.calls.get(0));
	}

	@Test
	public void photoIsUploadedAndCancelUploadsNothing() throws Exception
	{
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent take = choose(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The cancelled result must upload nothing, so exactly one callback is expected after the
		// photo.
		shadowOf(activity).receiveResult(take, Activity.RESULT_CANCELED, null);
		// The 8x8 bitmap in the "data" extra is what the photo branch compresses. JPEG output size
		// varies, so only a non-zero size is matched.
		shadowOf(activity).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		NativeSide.await(1);
		assertEquals(1, NativeSide.calls.size());
		assertTrue(NativeSide.calls.get(0), NativeSide.calls.get(0).matches("onSelectPicResult\\(\\{\"uid\":\"77\",\"serverid\":\"3\",\"size\":[1-9][0-9]*\\}\\)"));
	}

	@Test
	public void withoutPermissionItAsksAndStartsNothing()
	{
		// Without the storage grant, the gallery item requests the permission instead of starting
		// the picker.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, choose(0).getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// The camera item asks for storage and camera together and starts nothing.
		assertNull(choose(1));
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}
}
