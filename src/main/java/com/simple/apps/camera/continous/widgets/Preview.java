/*
 * A SurfaceView that runs the camera preview through the old Camera API and saves pictures. When
 * the surface is created it opens the camera chosen in the "cameras" setting, applies the stored
 * sizes, flash and color effect, and starts the preview; when the surface is destroyed it releases
 * the camera. Two attached seek bars drive exposure and zoom, and a pinch moves the zoom bar. Both
 * takePicture and savePrevImg end in save, which writes a JPEG and reports through
 * ImageSavingListener, first with OnReady and then with OnDone and the path.
 */
package com.simple.apps.camera.continous.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Preview extends SurfaceView implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

	public enum PREVIEW_TYPE {
		CAMERA
	}

	/**
	 * OnReady is called once the image data is in hand, before the file is written. OnDone follows
	 * only when the write succeeds.
	 */
	public interface ImageSavingListener {
		void OnReady();
		void OnDone(String filePath);
	}

	/**
	 * Path of the last file saved, set just before OnDone.
	 */
	public String mSavedPath;

	private final SharedPreferences mPreferences;
	private final ScaleGestureDetector mScaleDetector;
	private Camera mCamera;
	/**
	 * Changes only when Camera.open succeeds. save reads it to get the sensor orientation.
	 */
	private int mCameraId = 0;
	private boolean mFlash = false;
	/**
	 * Null leaves the camera's color effect as it is.
	 */
	private String mFilter;
	/**
	 * JPEG quality from 0 to 100, used by both capture paths.
	 */
	private int mQuality = 100;
	private SeekBar mExposureSeekBar;
	private SeekBar mZoomSeekBar;
	/**
	 * Created on the first preview-frame capture and kept until releaseMediaPlayer.
	 */
	private MediaPlayer mMediaPlayer;

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A pinch moves the zoom bar, whose listener zooms the camera. The scale factor keeps
		// growing until it makes a whole step.
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if(mZoomSeekBar == null)
					return false;
				// With a maximum of 10, a scale factor of 1.5 gives round(0.5 * 10) = 5 steps. The
				// bar clamps the result to its range, and returning false keeps the detector's
				// base span.
				int step = Math.round((detector.getScaleFactor() - 1) * mZoomSeekBar.getMax());
				mZoomSeekBar.setProgress(mZoomSeekBar.getProgress() + step);
				return step != 0;
			}
		});
	}

	public void setPreviewType(PREVIEW_TYPE type) {
		// Does nothing when a camera is already open, so a later surfaceCreated only restarts the
		// preview.
		if(type == PREVIEW_TYPE.CAMERA && mCamera == null)
			openCamera(Integer.parseInt(mPreferences.getString("cameras", "0")));
	}

	private void openCamera(int id) {
		try {
			// A failure, such as a camera in use or a bad id, leaves mCamera null and mCameraId
			// unchanged.
			mCamera = Camera.open(id);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		mCameraId = id;
		Camera.Parameters params = mCamera.getParameters();
		// Sizes chosen on the settings screen are kept as "WIDTHxHEIGHT".
		String[] previewSize = mPreferences.getString("previewSize", "").split("x");
		// The default empty string splits into one part, so no size is set until one has been
		// chosen.
		if(previewSize.length == 2)
			params.setPreviewSize(Integer.parseInt(previewSize[0]), Integer.parseInt(previewSize[1]));
		String[] pictureSize = mPreferences.getString("pictureSize", "").split("x");
		if(pictureSize.length == 2)
			params.setPictureSize(Integer.parseInt(pictureSize[0]), Integer.parseInt(pictureSize[1]));
		// This also reapplies the kept flash and filter settings to the newly opened camera.
		setParameters(params);
		initSeekBars();
	}

	// Flash and filter are applied with every change, so they are kept across reopening.
	private void setParameters(Camera.Parameters params) {
		// Torch keeps the light on instead of firing only for a shot. Cameras that report no flash
		// modes are left alone.
		if(params.getSupportedFlashModes() != null)
			params.setFlashMode(mFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		if(mFilter != null)
			params.setColorEffect(mFilter);
		try {
			// If the camera rejects the parameters, none of them take effect and the error is only
			// logged.
			mCamera.setParameters(params);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void initSeekBars() {
		if(mCamera == null)
			return;
		// The values are read first, since setMax reports the old progress to the camera.
		Camera.Parameters params = mCamera.getParameters();
		int minExposure = params.getMinExposureCompensation();
		// Exposure is shifted so the bar starts at 0: a range of -6 to 6 gives a maximum of 12,
		// and compensation 0 sits at progress 6.
		int exposure = params.getExposureCompensation() - minExposure;
		int zoom = params.getZoom();
		if(mExposureSeekBar != null) {
			mExposureSeekBar.setMax(params.getMaxExposureCompensation() - minExposure);
			mExposureSeekBar.setProgress(exposure);
		}
		if(mZoomSeekBar != null) {
			mZoomSeekBar.setMax(params.getMaxZoom());
			mZoomSeekBar.setProgress(zoom);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setPreviewType(PREVIEW_TYPE.CAMERA);
		if(mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releasCamera();
	}

	public Camera getCamera() {
		return mCamera;
	}

	public int getCameraId() {
		return mCameraId;
	}

	public void setCameraId(int id) {
		releasCamera();
		openCamera(id);
		// The camera is already open at this point, so this call only attaches the surface and
		// starts the preview.
		surfaceCreated(getHolder());
	}

	public void releasCamera() {
		if(mCamera != null) {
			// The preview stops before release. Clearing the field makes later calls do nothing
			// and lets the next surfaceCreated reopen the camera.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void setCameraFlash(boolean flash) {
		// Kept even when no camera is open, and applied when one is opened.
		mFlash = flash;
		if(mCamera != null)
			setParameters(mCamera.getParameters());
	}

	public String getCameraFilter() {
		return mFilter;
	}

	public void setCameraFilter(String filter) {
		mFilter = filter;
		if(mCamera != null)
			setParameters(mCamera.getParameters());
	}

	public void setCameraFocus(Camera.AutoFocusCallback callback) {
		if(mCamera != null)
			mCamera.autoFocus(callback);
	}

	public void setQuality(int quality) {
		mQuality = quality;
	}

	public SeekBar getExposureSeekBar() {
		return mExposureSeekBar;
	}

	public void setExposureSeekBar(SeekBar seekBar) {
		mExposureSeekBar = seekBar;
		// Both bars share this listener, and onProgressChanged tells them apart by identity.
		seekBar.setOnSeekBarChangeListener(this);
		initSeekBars();
	}

	public SeekBar getZoomSeekBar() {
		return mZoomSeekBar;
	}

	public void setZoomSeekBar(SeekBar seekBar) {
		mZoomSeekBar = seekBar;
		seekBar.setOnSeekBarChangeListener(this);
		initSeekBars();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		// Any bar other than the exposure bar is taken as the zoom bar. fromUser is ignored, so
		// setProgress calls from initSeekBars or a pinch also reach the camera. Progress 8 with a
		// minimum of -6 gives compensation 2.
		if(seekBar == mExposureSeekBar)
			params.setExposureCompensation(progress + params.getMinExposureCompensation());
		else if(params.isZoomSupported())
			params.setZoom(progress);
		setParameters(params);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mScaleDetector.onTouchEvent(event);
	}

	public void takePicture(final ImageSavingListener listener) {
		if(mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		// Quality is set just before each shot, so a setQuality change applies to the next
		// picture.
		params.setJpegQuality(mQuality);
		setParameters(params);
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				listener.OnReady();
				// The preview stops after a picture is taken, so it is restarted before the slower
				// file write.
				camera.startPreview();
				save(data, listener);
			}
		});
	}

	public void savePrevImg(final ImageSavingListener listener) {
		if(mCamera == null)
			return;
		mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// The frame is read as NV21, the default preview format, at the current preview
				// size. A 640x480 frame needs 640*480*3/2 = 460800 bytes.
				Camera.Size size = camera.getParameters().getPreviewSize();
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
						.compressToJpeg(new Rect(0, 0, size.width, size.height), mQuality, jpeg);
				if(mMediaPlayer == null)
					mMediaPlayer = MediaPlayer.create(getContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
				// MediaPlayer.create returns null on failure, and then no sound plays.
				if(mMediaPlayer != null)
					mMediaPlayer.start();
				listener.OnReady();
				save(jpeg.toByteArray(), listener);
			}
		});
	}

	// Each picture is named by its time in the app's pictures folder. In portrait its EXIF
	// orientation turns it by the sensor's orientation; landscape keeps it as the sensor gives it.
	private void save(byte[] data, ImageSavingListener listener) {
		File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		long time = System.currentTimeMillis();
		// Starts at the current time in milliseconds and counts up to the first free name: if
		// 1000.jpg exists, 1001.jpg is used.
		File file;
		while((file = new File(dir, time++ + ".jpg")).exists());
		try(FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write ends here, so the listener gets OnReady without OnDone.
			return;
		}
		if("0".equals(mPreferences.getString("OrientationType", "0"))) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			try {
				ExifInterface exif = new ExifInterface(file.getPath());
				// The sensor orientation, a multiple of 90, picks the tag: 90 gives ROTATE_90 and
				// 270 gives ROTATE_270.
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(new int[]{ExifInterface.ORIENTATION_NORMAL,
						ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270}[info.orientation / 90]));
				exif.saveAttributes();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSavedPath = file.getPath();
		listener.OnDone(mSavedPath);
	}

	public void releaseMediaPlayer() {
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
