/*
 * Robolectric tests that drive the main camera screen through clicks, dialog choices, key events
 * and touches. They check the results on the shadow camera, in shared preferences, in the pictures
 * folder, in toasts and in started intents. setUp registers a back camera with orientation 90 and
 * a second camera, grants the camera permission, starts MainActivity and runs pending main-looper
 * work. Tests then move the looper's clock forward with idle so that delayed tasks such as timers
 * can fire. The settings and photo screens are built from the intents that the main screen starts.
 */
package com.simple.apps.camera.continous.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.simple.apps.camera.continous.R;
import com.simple.apps.camera.continous.widgets.Preview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Preview preview;

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps each authority's roots in a static cache, but every test has new folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// Camera 1 keeps the default orientation of 0, and the switching test opens it.
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		// Granted before the activity is built, so launch makes no permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		preview = activity.findViewById(R.id.Preview);
		// Lets the surface callbacks and other posted work run before each test starts.
		idle(0);
	}

	private static void idle(long millis) {
		// Moves the paused main looper's clock forward and runs every task due by then. An
		// argument of 0 runs only the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	/**
	 * Clicks the given row of the last dialog shown.
	 */
	private void choose(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
		idle(0);
	}

	private void reopen() {
		// Pause releases the camera and resume reopens it, so the camera is set up again from
		// preferences and the bars reread its limits.
		controller.pause().resume();
		idle(0);
	}

	private int pictureCount() {
		return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length;
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private Camera.Parameters parameters() {
		return preview.getCamera().getParameters();
	}

	private void enableZoom() {
		Camera.Parameters params = parameters();
		// The shadow camera reports no zoom until these values are set. The reopen makes the zoom
		// bar take the maximum of 10.
		params.set("zoom-supported", "true");
		params.set("max-zoom", "10");
		preview.getCamera().setParameters(params);
		reopen();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		// All pointers sit at y 100 and differ only in x, so the span is the spread of the x
		// values.
		return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void launchOpensCameraAndFitsPreviewInParent() {
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(shadowOf(preview.getCamera()).isPreviewing());
		View parent = (View) preview.getParent();
		int width = preview.getLayoutParams().width;
		int height = preview.getLayoutParams().height;
		assertTrue(width > 0 && width <= parent.getWidth() && height <= parent.getHeight());
		// The 640x480 preview stands upright in portrait, so width over height is 480/640.
		assertEquals(480f / 640f, (float) width / height, 0.01f);
	}

	@Test
	public void refusedPermissionClosesWithToast() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Manifest.permission.CAMERA, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
		// Delivers the refusal, which the shadow does not send by itself.
		refused.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(refused.isFinishing());
		assertEquals(refused.getString(R.string.toast_msg_permission), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flashTurnsTorchOnAndIsSaved() {
		Camera.Parameters params = parameters();
		// Without a list of flash modes, setParameters skips the flash setting and the torch would
		// never be set.
		params.set("flash-mode-values", "off,torch");
		preview.getCamera().setParameters(params);
		click(R.id.btnFlash);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters().getFlashMode());
		assertTrue(preferences().getBoolean("flash", false));
	}

	@Test
	public void filterDialogSetsColorEffectKeptAcrossReopening() {
		click(R.id.btnFilter);
		choose(1);
		// The color effect survives the camera being released and opened again.
		reopen();
		assertEquals("aqua", parameters().getColorEffect());
	}

	@Test
	public void focusRunsFromButtonLongPressAndVolumeDown() {
		click(R.id.btnFocus);
		assertTrue(shadowOf(preview.getCamera()).hasRequestedAutoFocus());
		// Cancelling clears the shadow's request, so each of the three triggers is checked on its
		// own.
		preview.getCamera().cancelAutoFocus();
		activity.findViewById(R.id.CoverView).performLongClick();
		assertTrue(shadowOf(preview.getCamera()).hasRequestedAutoFocus());
		preview.getCamera().cancelAutoFocus();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertTrue(shadowOf(preview.getCamera()).hasRequestedAutoFocus());
	}

	@Test
	public void pictureIsSavedAndShownFromButtonAndVolumeUp() {
		click(R.id.btnPic);
		assertEquals(1, pictureCount());
		assertTrue(new File(preview.mSavedPath).exists());
		assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.imgLayout).getParent()).getVisibility());
		// The saved file is empty, so its size falls in the under-1024 case.
		assertEquals("0 B", ((TextView) activity.findViewById(R.id.txtSize)).getText().toString());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		idle(0);
		assertEquals(2, pictureCount());
	}

	@Test
	public void tapOnCoverSavesPreviewFrame() {
		click(R.id.CoverView);
		// One 640x480 NV21 frame: a full-size luma plane plus half as much chroma, 460800 bytes in
		// all.
		shadowOf(preview.getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertEquals(1, pictureCount());
		assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.imgLayout).getParent()).getVisibility());
	}

	@Test
	public void orientationIsSaved() {
		click(R.id.btnOri);
		choose(1);
		assertEquals("1", preferences().getString("OrientationType", null));
	}

	@Test
	public void timerCountsDownThenShootsOnce() {
		click(R.id.btnTimer);
		choose(1);
		click(R.id.btnPic);
		TextView count = activity.findViewById(R.id.txtCnt);
		assertEquals("3", count.getText().toString());
		assertEquals(View.VISIBLE, ((View) count.getParent()).getVisibility());
		// Two seconds into a three-second countdown the counter reads 1 and nothing has been saved
		// yet.
		idle(2000);
		assertEquals("1", count.getText().toString());
		assertEquals(0, pictureCount());
		idle(1000);
		assertEquals(1, pictureCount());
		assertEquals(View.GONE, ((View) count.getParent()).getVisibility());
		// Five more seconds without a new file show that this timer shoots only once.
		idle(5000);
		assertEquals(1, pictureCount());
	}

	@Test
	public void repeatingTimerShootsUntilTimerButtonStopsIt() {
		click(R.id.btnTimer);
		choose(5);
		click(R.id.btnPic);
		// This choice repeats a shot every second until the timer button is pressed again.
		idle(1000);
		assertEquals(1, pictureCount());
		idle(1000);
		assertEquals(2, pictureCount());
		click(R.id.btnTimer);
		// No shot in three seconds shows that the repeat has stopped, and no timer dialog is left
		// open.
		idle(3000);
		assertEquals(2, pictureCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void switchOpensOtherCameraAndResumeKeepsIt() {
		click(R.id.btnSwitch);
		assertEquals(1, preview.getCameraId());
		assertEquals("1", preferences().getString("cameras", null));
		reopen();
		// Reopening reads the stored "1", so the other camera stays chosen.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void qualityIsSavedAndUsedForPictures() {
		click(R.id.btnQuality);
		// Choice 3 is stored as its index and appears as JPEG quality 70 on the next shot.
		choose(3);
		assertEquals(3, preferences().getInt("CompressType", 0));
		click(R.id.btnPic);
		assertEquals(70, parameters().getJpegQuality());
	}

	@Test
	public void highDialogOffersTwoChoices() {
		click(R.id.btnHigh);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, dialog.getListView().getCount());
		choose(1);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void seekBarsSetExposureAndZoom() {
		enableZoom();
		SeekBar exposure = activity.findViewById(R.id.SeekBarExposure);
		// A maximum of 12 with compensation 0 at progress 6 means a minimum of -6, so progress 8
		// gives 8 - 6 = 2.
		assertEquals(12, exposure.getMax());
		assertEquals(6, exposure.getProgress());
		exposure.setProgress(8);
		assertEquals(2, parameters().getExposureCompensation());
		SeekBar zoom = activity.findViewById(R.id.SeekBarZoom);
		assertEquals(10, zoom.getMax());
		zoom.setProgress(4);
		assertEquals(4, parameters().getZoom());
	}

	@Test
	public void pinchZoomsCamera() {
		enableZoom();
		View cover = activity.findViewById(R.id.CoverView);
		cover.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		// The second pointer goes down at x 100, which makes a span of 100.
		cover.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 100));
		cover.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300));
		// The first move starts the scale gesture at a span of 300. The second move doubles it, a
		// factor of 2, so the step is round((2 - 1) * 10) = 10, the bar's maximum.
		cover.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 600));
		assertEquals(10, ((SeekBar) activity.findViewById(R.id.SeekBarZoom)).getProgress());
		assertEquals(10, parameters().getZoom());
	}

	@Test
	public void thumbnailOpensPictureInViewer() {
		click(R.id.btnPic);
		click(R.id.imgPic);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The content scheme shows the file is handed over through a content provider, not as a
		// file path.
		assertEquals("content", intent.getData().getScheme());
	}

	@Test
	public void pickedImageOpensInViewer() {
		Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"));
		// Feeds a file URI in under request code 1, as a picker would return it. The viewer still
		// gets a content URI.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("content", intent.getData().getScheme());
	}

	@Test
	public void shareSendsAppLink() {
		click(R.id.btnShare);
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[Camera]\nhttps://play.google.com/store/apps/details?id=com.simple.apps.camera.continous",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backExitsOnlyWhenPressedTwiceWithinASecond() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(activity.getString(R.string.toast_msg_exit), ShadowToast.getTextOfLatestToast());
		// After a second the exit window has closed, so the next press only warns again, and the
		// third press, right after it, exits.
		idle(1000);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseReleasesAndResumeReopensCameraAndWakeLock() {
		Camera camera = preview.getCamera();
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		// The wake lock is released on pause and held again after resume.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		idle(0);
		assertTrue(shadowOf(preview.getCamera()).isPreviewing());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void settingsListCameraSizesAndReopenedCameraUsesChoice() {
		click(R.id.btnPref);
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, nextStarted()).setup().get();
		ListPreference previewSize = (ListPreference) settings.findPreference("previewSize");
		// The shadow camera's preview sizes, in list order.
		assertArrayEquals(new CharSequence[]{"320x240", "640x480"}, previewSize.getEntries());
		// Stored as text, which openCamera splits on "x" when the camera is reopened.
		previewSize.setValue("320x240");
		reopen();
		assertEquals(320, parameters().getPreviewSize().width);
	}

	@Test
	public void photosScreenListsNewestFirstAndSharesSelection() {
		click(R.id.btnPic);
		click(R.id.btnPic);
		click(R.id.btnOpen);
		PhotoMultiSelectorActivity photos = Robolectric.buildActivity(PhotoMultiSelectorActivity.class, nextStarted()).setup().get();
		GridView grid = photos.findViewById(R.id.gridPhoto);
		assertEquals(2, grid.getCount());
		// The later shot has the larger time-based name, so it comes first.
		assertEquals(preview.mSavedPath, ((File) grid.getItemAtPosition(0)).getPath());
		photos.onClick(null);
		// With nothing selected, no share starts and a toast asks for a selection.
		assertNull(shadowOf(photos).getNextStartedActivity());
		assertEquals(photos.getString(R.string.toast_msg_select), ShadowToast.getTextOfLatestToast());
		// In multiple choice mode, each item click toggles the check at that position.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		photos.onClick(null);
		Intent send = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}
}
