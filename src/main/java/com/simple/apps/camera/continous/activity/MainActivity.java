/*
 * Runs the camera screen: it wires a Preview view to on-screen buttons, hardware keys and touch
 * overlays, and schedules captures on the shared handler. A shutter press (button, cover tap or
 * volume up) can first show a countdown of one step per second, then runs one of two capture
 * runnables. Their save callbacks show a thumbnail and, in the repeating timer modes, trigger the
 * next shutter press. Flash, camera id, quality and orientation choices are written to
 * SharedPreferences as they change, and quality and orientation are read back in onCreate.
 * onResume re-arms the orientation listener and wake lock and sizes the preview once it is laid
 * out; onPause and onDestroy cancel pending captures and release the camera, listener and wake
 * lock.
 */
package com.simple.apps.camera.continous.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.simple.apps.camera.continous.R;
import com.simple.apps.camera.continous.util.AdmobUtil;
import com.simple.apps.camera.continous.util.CommonUtil;
import com.simple.apps.camera.continous.util.FileUtil;
import com.simple.apps.camera.continous.util.ImageUtil;
import com.simple.apps.camera.continous.util.LogUtil;
import com.simple.apps.camera.continous.widgets.Preview;

import java.io.File;

/**
 * Uses preferences, m_CommonHandler, mHandler, isExit, isHidden and isAdmobShow without declaring
 * them here, so they come from the PermissionActivity base.
 */
public class MainActivity extends PermissionActivity {

	public static String TAG = "MainActivity";

	/**
	 * Delay in milliseconds before the first orientation-driven button rotation runs.
	 */
	public static final int START_TIME = 2000;

	/**
	 * DEFAULT means capture at once; TIMER_xx waits that many seconds once; TIMER_PER_xx waits the
	 * same way and then repeats the capture until btnTimer is pressed again. Ordinals are used as
	 * positions in the R.array.timer dialog, so the declaration order must match that list.
	 */
	private enum TimerType {
		DEFAULT,
		TIMER_03,
		TIMER_05,
		TIMER_07,
		TIMER_10,
        TIMER_PER_01,
		TIMER_PER_02,
        TIMER_PER_03,
        TIMER_PER_05,
		TIMER_PER_07,
        TIMER_PER_10
    }

	/**
	 * The ordinal is the quality drop in steps of ten: quality = 100 - ordinal * 10, so DEFAULT
	 * gives 100, COMPR_90 (ordinal 1) gives 90 and COMPR_10 (ordinal 9) gives 10. The ordinal is
	 * also the saved preference and the dialog position.
	 */
	private enum CompressType {
        DEFAULT,
		COMPR_90,
		COMPR_80,
		COMPR_70,
		COMPR_60,
		COMPR_50,
		COMPR_40,
		COMPR_30,
		COMPR_20,
		COMPR_10
	}

	/**
	 * Set from the btnHigh dialog by list position, so the order must follow R.array.high.
	 */
	private enum HighType {
        DEFAULT,
        HIGH
    }

	private FirebaseAnalytics mFirebaseAnalytics;

	private PowerManager.WakeLock mWakeLock;
	private boolean mFlash = false;
	/**
	 * Holds the camera id last chosen with btnSwitch, which is also saved as a string under
	 * "cameras".
	 */
	private int mSwitch = Camera.CameraInfo.CAMERA_FACING_BACK;

	/**
	 * Currently shown thumbnail; showThumbUI recycles the old one before replacing it.
	 */
	private Bitmap thumb = null;

    /**
     * Indexed by the position picked in the R.array.filter dialog, so the two lists must stay in
     * the same order.
     */
    private final String[] mFilters = {"none", "aqua", "blackboard", "mono", "negative", "posterize", "sepia", "solarize", "whiteboard"};

    /**
     * Dialog position stored as a decimal string; it is fed to Integer.parseInt for the checked
     * item, so it must stay a valid integer.
     */
    private String mOrientationType = "0";
    private TimerType mTimerType = TimerType.DEFAULT;
    private CompressType mCompressType = CompressType.DEFAULT;
    private HighType mHighType = HighType.DEFAULT;

	private OrientationEventListener mOrientationEventListener;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the value is already true while the base class's onCreate
		// runs.
		isHidden = true;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if(isHidden)
			setSystemUiHider();

		// Falls back to the "<package>_preferences" file, the same file name the default shared
		// preferences use.
		if(preferences == null)
			preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);

		onWakeLock();

		final Preview preview = findViewById(R.id.Preview);

		// Both overlays pass every touch to the preview first, then to the activity's own touch
		// handling; only CoverView (index 0) also turns a long press into a focus request.
		final int[] views = new int[]{R.id.CoverView, R.id.ControlView};
		for (int i = 0; i < views.length; i++) {
			final View view = findViewById(views[i]);
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					preview.onTouchEvent(event);
					return MainActivity.this.onTouchEvent(event);
				}
			});
			if (i == 0) {
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						onClick(findViewById(R.id.btnFocus));
						return true;
					}
				});
			}
		}

		mOrientationType = preferences.getString("OrientationType", "0");
		// The stored int is used directly as an ordinal, so a value outside 0 to 9 would throw
		// here.
		mCompressType = CompressType.values()[preferences.getInt("CompressType", 0)];
		preview.setQuality(100 - mCompressType.ordinal() * 10);
	}

	@Override
	public void onResume() {

		// Called on every resume because onPause disables and clears the listener.
		setOrientationEvent();
		onWakeLock();

		final Preview preview = findViewById(R.id.Preview);
        preview.setPreviewType(Preview.PREVIEW_TYPE.CAMERA);

		// The seek bars are attached only once; later resumes find them already set on the
		// preview.
		if(preview.getExposureSeekBar() == null) {
			SeekBar seekBarExposure = findViewById(R.id.SeekBarExposure);
			seekBarExposure.setProgressDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.progress_drawable));
			seekBarExposure.setThumb(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_exposure_white_48dp));
			preview.setExposureSeekBar(seekBarExposure);
		}

		if(preview.getZoomSeekBar() == null) {
			SeekBar seekBarZoom = findViewById(R.id.SeekBarZoom);
			preview.setZoomSeekBar(seekBarZoom);
		}

		// Posted so it runs after layout, when the parent's width and height are known.
		preview.post(new Runnable() {
			@Override
			public void run() {
				Camera camera = preview.getCamera();
				if(camera != null) {
					int width = ((View) preview.getParent()).getWidth();
					int height = ((View) preview.getParent()).getHeight();
					// Adds the navigation bar height to the usable height when the device has soft
					// keys.
					if (CommonUtil.hasSoftKeys(MainActivity.this))
						height += CommonUtil.getNavigationBarHeight(MainActivity.this);
					Camera.Size size = null;
					try {
						size = camera.getParameters().getPreviewSize();
						if(size != null) {
							if(size.width == 0 || size.height == 0)
								size = null;
							// Puts the shorter side in width, so a 1920x1080 preview size is
							// treated as 1080x1920 to match the portrait layout.
							int ww = Math.min(size.width, size.height);
							int hh = Math.max(size.width, size.height);
							size.width = ww;
							size.height = hh;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(size != null) {
						float widthRatio = (float)width / (float)size.width;
						float heightRatio = (float)height / (float)size.height;
						// The smaller ratio fits the whole preview inside the parent without
						// cropping. Example: parent 1080x2000 and preview 1080x1440 give ratios
						// 1.0 and 1.39, so the view becomes 1080x1440, centred.
						float ratio = Math.min(widthRatio, heightRatio);
						int ww = (int)(size.width * ratio);
						int hh = (int)(size.height * ratio);
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) preview.getLayoutParams();
						params.width = ww;
						params.height = hh;
						params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
						preview.setLayoutParams(params);
					}
				}
				// Runs whether or not a camera was found, after any resizing.
				preview.surfaceCreated((SurfaceHolder)null);
			}
		});

		super.onResume();
	}

	@Override
	protected void onPause() {

		// Stops any capture still waiting on the handler and hides the countdown before the camera
		// is released below.
		if(captureRunnable != null) {
			View capLayout = (View) findViewById(R.id.txtCnt).getParent();
			capLayout.setVisibility(View.GONE);
			m_CommonHandler.removeCallbacks(captureRunnable);
		}

		if(takepictureRunnable != null) {
			View capLayout = (View) findViewById(R.id.txtCnt).getParent();
			capLayout.setVisibility(View.GONE);
			m_CommonHandler.removeCallbacks(takepictureRunnable);
		}

        if(mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }

		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}

		((Preview) findViewById(R.id.Preview)).releasCamera();

		super.onPause();
	}

	public void onClick(View view) {
        final Preview preview = findViewById(R.id.Preview);
		// Dispatches every button press; key handlers, long presses and the capture callbacks also
		// call this method with a view to reuse the same paths.
		switch (view.getId()) {
		case R.id.btnFlash:{
			mFlash = !mFlash;
			preview.setCameraFlash(mFlash);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("flash", mFlash);
			editor.commit();
			break;
		}
        case R.id.btnFilter:{
            // Finds the position of the current filter to pre-check it; a null filter opens the
            // dialog with position 0 checked, and a filter absent from mFilters opens no dialog.
            for (int i = 0; i < mFilters.length; i++) {
				String curFilter = preview.getCameraFilter();
                if(curFilter == null || mFilters[i].equals(curFilter)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.popup_title_select_filter)
                            .setSingleChoiceItems(R.array.filter, curFilter != null ? i : 0,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            preview.setCameraFilter(mFilters[which]);
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(R.string.btn_name_cancel, null)
                            .show();
                    // Leaves the for loop so only one dialog is shown.
                    break;
                }
            }
            break;
        }
		case R.id.btnFocus:{
			preview.setCameraFocus(null);
			break;
		}
		// CoverView schedules captureRunnable (savePrevImg) and btnPic schedules
		// takepictureRunnable (takePicture); both share the same timer handling.
		case R.id.CoverView:
		case R.id.btnPic:{
			View imgLayout = (View)findViewById(R.id.imgLayout).getParent();
			imgLayout.setVisibility(View.GONE);

			int timer = 0;
			// Repeating and one-shot types with the same length give the same delay; only the
			// capture callbacks tell them apart.
			switch (mTimerType) {
				case TIMER_PER_01:
					timer = 1;
					break;
                case TIMER_PER_02:
					timer = 2;
					break;
                case TIMER_PER_03:
				case TIMER_03:
					timer = 3;
					break;
                case TIMER_PER_05:
				case TIMER_05:
					timer = 5;
					break;
                case TIMER_PER_07:
				case TIMER_07:
					timer = 7;
					break;
                case TIMER_PER_10:
				case TIMER_10:
					timer = 10;
					break;
				case DEFAULT:
					break;
				default:
					break;
			}
			int startTime = 0;
			if(timer > 0) {
				final TextView txtCnt = findViewById(R.id.txtCnt);
				View capLayout = (View) findViewById(R.id.txtCnt).getParent();
				capLayout.setVisibility(View.VISIBLE);
				// count down once per second before the capture runs
				for(int t = timer - 1, tt = 0; t >= 0; t--, tt++) {
					// Example with timer 3: shows 3 at 0 ms, 2 at 1000 ms and 1 at 2000 ms, then
					// the capture is posted at 3000 ms.
					final int cnt = t + 1;
					m_CommonHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							txtCnt.setText(String.valueOf(cnt));
						}
					}, startTime + tt * 1000);
				}
			}
			m_CommonHandler.postDelayed(view.getId() == R.id.CoverView ? captureRunnable : takepictureRunnable, startTime + timer * 1000);
			break;
		}
		case R.id.btnSwitch:{
			// Toggles between ids 0 and 1: id 0 switches to 1 and any other id switches to 0.
			mSwitch = 0;
			if (preview.getCameraId() == 0) {
				mSwitch = 1;
			}

			preview.setCameraId(mSwitch);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("cameras", String.valueOf(mSwitch));
			editor.commit();
			break;
		}
		case R.id.btnOpen:{
			Intent intent = new Intent(getApplicationContext(), PhotoMultiSelectorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		}
		case R.id.btnPref:{
			try {
				final Camera camera = preview.getCamera();
				if(camera != null) {
					// The static size lists must be filled before the activity starts so it can
					// read them; errors from getParameters are caught and nothing opens.
					AdmobUtil.showFullAdver(this);

					PreferencesActivity.previewSizeList = camera.getParameters().getSupportedPreviewSizes();
					PreferencesActivity.pictureSizeList = camera.getParameters().getSupportedPictureSizes();

					Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.imgPic:{
            // Opens the most recently saved file in an external viewer, if any file has been
            // saved.
            if(preview != null && preview.mSavedPath != null) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File file = new File(preview.mSavedPath);
                    Uri imgURI = Uri.fromFile(file);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imgURI = FileProvider.getUriForFile(MainActivity.this, "com.simple.apps.camera.continous.provider", file);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    intent.setDataAndType(imgURI, "image/*");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
			break;
		}
		case R.id.btnShare: {
            // Line breaks in the app name are flattened so the shared title stays on one line.
            String bodyText = getResources().getString(R.string.app_name).replace("\n", " ");
            bodyText = String.format("[%s]\nhttps://play.google.com/store/apps/details?id=%s", bodyText, getPackageName());
			CommonUtil.sendMsg(MainActivity.this, bodyText);
			break;
		}
		case R.id.btnOri: {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.popup_title_select_orientation)
                    .setSingleChoiceItems(R.array.orientation, Integer.parseInt(mOrientationType),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // Saves the new position and updates the field in the same
                                    // call.
                                    editor.putString("OrientationType", mOrientationType = String.valueOf(which));
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.btn_name_cancel, null)
                    .show();
            break;
        }
		case R.id.btnTimer: {
            // In a repeating mode this button acts as stop: it cancels the pending capture, hides
            // the countdown and returns to DEFAULT without showing the dialog.
            if(mTimerType == TimerType.TIMER_PER_01
                    || mTimerType == TimerType.TIMER_PER_02
                    || mTimerType == TimerType.TIMER_PER_03
                    || mTimerType == TimerType.TIMER_PER_05
                    || mTimerType == TimerType.TIMER_PER_07
                    || mTimerType == TimerType.TIMER_PER_10) {
				if(captureRunnable != null) {
					View capLayout = (View) findViewById(R.id.txtCnt).getParent();
					capLayout.setVisibility(View.GONE);
					m_CommonHandler.removeCallbacks(captureRunnable);
				}

				if(takepictureRunnable != null) {
					View capLayout = (View) findViewById(R.id.txtCnt).getParent();
					capLayout.setVisibility(View.GONE);
					m_CommonHandler.removeCallbacks(takepictureRunnable);
				}
				mTimerType = TimerType.DEFAULT;
                break;
			}
            new AlertDialog.Builder(this)
                    .setTitle(R.string.popup_title_select_timer)
                    .setSingleChoiceItems(R.array.timer, mTimerType.ordinal(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen position becomes the enum ordinal directly, so a
                                    // repeating mode starts on the next shutter press.
                                    mTimerType = TimerType.values()[which];
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.btn_name_cancel, null)
                    .show();
			break;
		}
		case R.id.btnQuality: {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.popup_title_select_compress)
                    .setSingleChoiceItems(R.array.compress, mCompressType.ordinal(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mCompressType = CompressType.values()[which];
                                    // Applies the new quality at once and saves the position,
                                    // which onCreate reads back on the next launch.
                                    preview.setQuality(100 - mCompressType.ordinal() * 10);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putInt("CompressType", which);
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.btn_name_cancel, null)
                    .show();
            break;
        }
		case R.id.btnHigh: {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.popup_title_select_high)
                    .setSingleChoiceItems(R.array.high, mHighType.ordinal(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mHighType = HighType.values()[which];
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.btn_name_cancel, null)
                    .show();
            break;
        }
		default:
			break;
		}
	}

	/**
	 * Runs the preview-frame capture; in repeating modes its OnDone triggers CoverView again, so
	 * the next cycle starts only after the previous image is saved.
	 */
	Runnable captureRunnable = new Runnable() {
		@Override
		public void run() {
			View capLayout = (View) findViewById(R.id.txtCnt).getParent();
			capLayout.setVisibility(View.GONE);

			Preview preview = findViewById(R.id.Preview);
			preview.savePrevImg(new Preview.ImageSavingListener() {
				@Override
				public void OnReady() {
				}

				@Override
				public void OnDone(String filePath) {
					showThumbUI(filePath);
					switch (mTimerType) {
                        case TIMER_PER_01:
						case TIMER_PER_02:
                        case TIMER_PER_03:
                        case TIMER_PER_05:
						case TIMER_PER_07:
                        case TIMER_PER_10: {
							// Re-enters onClick, which schedules this same runnable again after
							// the timer.
							onClick(findViewById(R.id.CoverView));
							break;
						}
						default:
							break;
					}
				}
			});
		}
	};

	/**
	 * Runs the full camera capture; in repeating modes the next shutter press is scheduled from
	 * OnReady, before the save finishes, and OnDone hides the thumbnail so it does not stay over
	 * the preview between shots.
	 */
	Runnable takepictureRunnable = new Runnable() {
		@Override
		public void run() {
			View capLayout = (View) findViewById(R.id.txtCnt).getParent();
			capLayout.setVisibility(View.GONE);

			Preview preview = findViewById(R.id.Preview);
			preview.takePicture(new Preview.ImageSavingListener() {
				@Override
				public void OnReady() {
					switch (mTimerType) {
                        case TIMER_PER_01:
						case TIMER_PER_02:
                        case TIMER_PER_03:
                        case TIMER_PER_05:
						case TIMER_PER_07:
                        case TIMER_PER_10: {
							onClick(findViewById(R.id.btnPic));
							break;
						}
						default:
							break;
					}
				}

				@Override
				public void OnDone(String filePath) {
					showThumbUI(filePath);
					switch (mTimerType) {
						case TIMER_PER_01:
						case TIMER_PER_02:
                        case TIMER_PER_03:
                        case TIMER_PER_05:
						case TIMER_PER_07:
                        case TIMER_PER_10: {
							View imgLayout = (View)findViewById(R.id.imgLayout).getParent();
							imgLayout.setVisibility(View.GONE);
							break;
						}
						default:
							break;
					}
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					Uri uri = null;
					if (data != null) {
						uri = data.getData();
						if (uri != null) {
							String imgPath = FileUtil.getPath(getApplicationContext(), uri);
							// Tries a second path lookup when the first returns null; if both fail
							// nothing is opened.
							if(imgPath == null)
								imgPath = FileUtil.getImagePath(getApplicationContext(), uri);
							if (imgPath != null) {
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									File file = new File(imgPath);
									Uri imgURI = Uri.fromFile(file);

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										imgURI = FileProvider.getUriForFile(MainActivity.this, "com.simple.apps.camera.continous.provider", file);
										intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									}

									intent.setDataAndType(imgURI, "image/*");
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First Back shows a toast and sets isExit; a second Back while it is still true finishes.
		// mHandler receives message 0 one second later.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isExit)
				finish();
			else {
				isExit = true;
				Toast.makeText(MainActivity.this, R.string.toast_msg_exit, Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			onClick(findViewById(R.id.btnPic));
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			onClick(findViewById(R.id.btnFocus));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		if(mOrientationEventListener != null) {
			mOrientationEventListener.disable();
			mOrientationEventListener = null;
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
		Preview preview = findViewById(R.id.Preview);
		// Also frees the media player here, which onPause does not.
		if(preview != null) {
			preview.releasCamera();
			preview.releaseMediaPlayer();
		}
		isAdmobShow = false;
		AdmobUtil.onDestroy();
		super.onDestroy();
	}

	/**
	 * Shows the thumbnail and file size of a saved image; any error is printed and the UI is left
	 * as it was.
	 */
	private void showThumbUI(String filePath) {
		try {
			Bitmap newBmp = ImageUtil.getThumbnail(MainActivity.this, filePath);
            if(newBmp != null) {
                // The old bitmap is recycled only when a new one was decoded; when decoding fails
                // Glide loads the file instead and the old bitmap is kept.
                if (thumb != null && !thumb.isRecycled()) {
                    thumb.recycle();
                    thumb = null;
                    System.gc();
                }
                this.thumb = newBmp;
                if (thumb != null && !thumb.isRecycled()) {
                    ImageView imgPic = findViewById(R.id.imgPic);
                    imgPic.setImageBitmap(thumb);
                }
            }
            else {
                ImageView imgPic = findViewById(R.id.imgPic);
				Glide.with(MainActivity.this)
						.load("file://" + filePath)
						.centerCrop()
						.skipMemoryCache(false)
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.into(imgPic);
            }
			TextView txtSize = findViewById(R.id.txtSize);
			// File.length returns 0 for a missing file, so the size text then shows the zero size.
			txtSize.setText(CommonUtil.getFileSizeStr(new File(filePath).length()));

			View imgLayout = (View)findViewById(R.id.imgLayout).getParent();
			imgLayout.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    private void setOrientationEvent()
    {
        // create listener for orientation changes
        mOrientationEventListener = new OrientationEventListener(this)
        {
            // Index of the orientation last applied to the buttons; -1 until the first UIChanged
            // run.
            private int mPreviousIdx = -1;
            private int mOrientation = -1;

            @Override
            public void onOrientationChanged(int orientation)
            {
                // Ignores callbacks once onPause or onDestroy has cleared the field.
                if(mOrientationEventListener == null)
                    return;
                // Maps the angle to an index: 45 to 134 gives 2, 135 to 224 gives 3, 225 to 314
                // gives 0, and everything else (including unknown, -1) gives 1.
                if (orientation >= 45 && orientation < 135)
                {
                    mOrientation = 2;
                    LogUtil.i("Orientation = " + orientation + ", INVERSE LAND_SCAPE");
                }
                else if (orientation >= 135 && orientation < 225)
                {
                    mOrientation = 3;
                    LogUtil.i("Orientation = " + orientation + ", INVERSE PORTRAIT");
                }
                else if (orientation >= 225 && orientation < 315)
                {
                    mOrientation = 0;
                    LogUtil.i("Orientation = " + orientation + ", LAND_SCAPE");
                }
                else
                {
                    mOrientation = 1;
                    LogUtil.i("Orientation = " + orientation + ", PORTRAIT");
                }

                // delay the first orientation change by START_TIME milliseconds
                if(mPreviousIdx == -1)
                    m_CommonHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UIChanged();
                        }
                    }, START_TIME);
                else
                    UIChanged();
            }

            private void UIChanged()
            {
                // Animates only when the index changes; 0 and 2 produce the same rotation, as do 1
                // and 3, but a change between them still replays it.
                if(mOrientation != -1 && mOrientation != mPreviousIdx)
                {
                    final int viewIds[] = {
                            R.id.btnFlash,
                            R.id.btnFilter,
                            R.id.btnSwitch,
                            R.id.btnFocus,
                            R.id.imgLayout,
                            R.id.btnOpen,
                            R.id.txtCnt,
                            R.id.btnPic,
                            R.id.btnShare,
                            R.id.btnOri,
                            R.id.btnTimer,
                            R.id.btnQuality,
                            R.id.btnHigh,
                            R.id.btnRec
                    };

                    for(int id: viewIds)
                    {
                        try
                        {
                            View view = findViewById(id);
                            // landscape rotates 0 -> 90, portrait rotates 90 -> 0
                            float fromDegrees = mOrientation % 2 == 0 ? 0.0F : 90.0F;
                            float toDegrees = mOrientation % 2 == 0 ? 90.0F : 0.0F;
                            RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                            animation.setDuration(250L);
                            // Keeps the views at the final angle after the animation, since the
                            // animation does not change their real rotation.
                            animation.setFillAfter(true);
                            // Views absent from the current layout are skipped.
                            if(view != null)
                            {
                                view.startAnimation(animation);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    mPreviousIdx = mOrientation;
                }
            }
        };

        // enable orientation listener
        mOrientationEventListener.enable();
    }

    /**
     * Any wake lock still held is released first so that repeated calls never hold two. The lock
     * is released in onPause and onDestroy.
     */
    private void onWakeLock() {
		// FLAG_TURN_SCREEN_ON turns the screen on when this window is shown, on top of the keep-on
		// flag set in onCreate.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if(powerManager != null) {
			// A partial wake lock keeps the CPU running; it is acquired without a timeout, so it
			// stays held until released.
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartWakeLock");
			mWakeLock.acquire();
		}
	}
}
