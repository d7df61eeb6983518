/*
 * Base activity for the camera screens. At creation it asks for the camera permission if it is not
 * yet granted, and a refused or cancelled request closes the screen with a toast. Subclasses share
 * its fields: isHidden, which must be chosen before onCreate runs; isExit, which mHandler clears;
 * and preferences, which is not assigned here.
 */
package com.simple.apps.camera.continous.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.simple.apps.camera.continous.R;

public class PermissionActivity extends AppCompatActivity {

	/**
	 * Whether the full-screen ad has been shown in this run.
	 */
	public static boolean isAdmobShow = false;

	/**
	 * Read in onCreate, so a subclass must set it before calling super.onCreate for the screen to
	 * open full screen.
	 */
	protected boolean isHidden = false;
	protected boolean isExit = false;
	protected SharedPreferences preferences;

	protected final Handler m_CommonHandler = new Handler(Looper.getMainLooper());

	// Message 0 ends the window in which a second back press exits.
	protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any message clears the flag, whatever its what value is.
			isExit = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the activity's content is set, so this block
		// runs ahead of super.onCreate.
		if(isHidden) {
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request code is not checked. An empty result array, as from a cancelled request,
		// counts as a refusal.
		if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, R.string.toast_msg_permission, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Immersive sticky mode hides both system bars. A swipe from the edge shows them for a moment,
	 * and then they hide again.
	 */
	protected void setSystemUiHider() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
