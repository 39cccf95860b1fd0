/*
 * Connects the Cocos2d-x activity to the platform layer. Creation hands the activity to
 * FgInterFace, and every activity result goes on to SelectPicture, which acts only on its own two
 * request codes.
 */
package com.dorteno.mobile.platform;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FgInterFace.Init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SelectPicture.onActivityResult(requestCode, resultCode, data);
	}
}
