/*
 * Lets the game take an avatar from the gallery or the camera, saves it in the cache directory and
 * posts it to the game's server. It then passes the server's reply text back to the game. Init
 * must run first, because the static activity starts the picker, reads the result and reaches the
 * GL thread. ShowSelectPic and TakePhotos keep uid, url and server id in static fields, and
 * onActivityResult reads them when AppActivity forwards the result, so a second request before the
 * first result replaces them. The upload is asynchronous, and only a successful reply reaches
 * FgInterFace.onSelectPicResult.
 */
package com.dorteno.mobile.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SelectPicture {

	/**
	 * Request codes sent with startActivityForResult and matched again in onActivityResult, where
	 * any other code returns without an upload.
	 */
	public static final int PICK_PICTURE = 1; // 相册
	
	public static final int TAKE_PHOTO = 2; // 拍照
	
	private static Cocos2dxActivity mActivity;
	
	private static String mUid = "";
	
	private static String mUrl = "";
	
	private static String mServerId = "";
	
	public static void Init(Cocos2dxActivity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * 从相册选择图片
	 */
	public static void ShowSelectPic(String uid, String url, String serverid)
	{
		mUid = uid;
		mUrl = url;
		mServerId = serverid;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, PICK_PICTURE);
	}
	
	/**
	 * 拍照
	 */
	public static void TakePhotos(String uid, String url, String serverid)
	{
		mUid = uid;
		mUrl = url;
		mServerId = serverid;
		mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
	}
	
	/**
	 * 由 AppActivity.onActivityResult 转来: 保存图片并上传
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result or a missing intent uploads nothing. SelectPictureTest sends a cancel
		// before the photo and expects exactly one upload.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		// The name depends only on uid, so a new picture for the same uid replaces the old file;
		// uid 77 gives head_77.jpg.
		File file = new File(mActivity.getCacheDir(), "head_" + mUid + ".jpg");
		try
		{
			if (requestCode == PICK_PICTURE)
			{
				InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				in.close();
			}
			else if (requestCode == TAKE_PHOTO)
			{
				// A capture intent with no output URI returns a small thumbnail in the "data"
				// extra, and that thumbnail is compressed as JPEG at quality 90.
				Bitmap bitmap = data.getParcelableExtra("data");
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
			}
			else
				return;
			UploadPic(file);
		}
		catch(Exception e)
		{
			// Any failure, such as a URI that cannot be opened, is only printed, and the game gets
			// no callback.
			e.printStackTrace();
		}
	}
	
	private static void UploadPic(File file) throws FileNotFoundException
	{
		final AsyncHttpClient mHttpClient = new AsyncHttpClient();
		// AsyncHttpClient takes milliseconds, so the upload times out after ten seconds.
		mHttpClient.setTimeout(10000);
		final RequestParams params = new RequestParams();
		params.put("uid", mUid);
		params.put("serverid", mServerId);
		params.put("file", file, "image/jpeg");

		mHttpClient.post(mActivity, mUrl, params, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					// On failure the game receives nothing.
					throwable.printStackTrace();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final String responseString) 
				{
					// The reply is handed to the game through runOnGLThread, so
					// FgInterFace.onSelectPicResult runs on the engine's thread and not on the
					// thread that delivers the HTTP answer.
					mActivity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							FgInterFace.onSelectPicResult(responseString);
						}
					});
				}
			});
	}
}
