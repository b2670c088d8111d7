/*
 * Shows a live camera preview through GPUImage with one of 35 multiply-blend overlays, chosen from
 * a row of thumbnails, and saves one photo to a fixed file on external storage. A touch on the
 * preview view drives the work: two fingers zoom, and a finger lift goes through handleFocus,
 * takePicture, the JPEG callback that writes the file, and a polling CountDownTimer that returns
 * RESULT_OK with the chosen mode number. CameraLoader owns the Camera. It opens the camera in
 * onResume and releases it in onPause. An orientation listener keeps iOrientation current, so the
 * saved picture's rotation follows the device. The back, cancel and failed-save paths end in
 * doBack, which returns RESULT_CANCELED.
 */
package com.brinodex.instafusion;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinodex.instafusion.gpuimage.CameraHelper;
import com.brinodex.instafusion.gpuimage.GPUImageFilterTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Registered as the click listener only for the camera-switch view. The glasscam_capture case in
 * onClick therefore runs only if that view is wired to this activity elsewhere.
 */
public class GlassCameraActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Renders the camera frames into glasscam_surfaceView through whichever filter was last passed
	 * to setFilter.
	 */
	private GPUImage mGPUImage;
	private CameraHelper mCameraHelper;
	/**
	 * The touch handler, takePicture and handleZoom all reach the open Camera directly through
	 * mCamera.mCameraInstance.
	 */
	private CameraLoader mCamera;
	/**
	 * The filter currently shown, or null just before glassBlend swaps in a new one.
	 */
	private GPUImageFilter mFilter;

	/**
	 * Degrees passed to Camera.Parameters.setRotation. After the first sensor reading it is always
	 * 0, 90, 180 or 270; it starts at 90 until then.
	 */
	private int iOrientation = 90;

	/**
	 * Distance in pixels between the first two fingers at the last pointer-down or zoom step;
	 * handleZoom compares each move against it.
	 */
	private float mDist = 1;

	/**
	 * 1-based mode number that matches the thumbnail order. It is returned to the caller as the
	 * "selectedMode" extra.
	 */
	private int selectedMode = 1;
	private OrientationEventListener myOrientationEventListener;

	/**
	 * Thumbnail currently drawn shrunk as the selection; null until the first mode click.
	 */
	private View lastModeView = null;

	/**
	 * Set only by the helper thread after the picture file is written; the save timer polls it
	 * before finishing with RESULT_OK.
	 */
	private boolean isShowingImage = false;
	private boolean isActionUp = false;
	/**
	 * Starts true and is cleared once by the picture callback to let the waiting thread go on.
	 * Volatile, so the waiting thread sees the change.
	 */
	private volatile boolean isSaving = true;

	private CountDownTimer saveDelay;

	/**
	 * Array order fixes the mode numbers: entry i gets the tag "mode_" + (i + 1) and is served by
	 * case i + 1 of glassBlend.
	 */
	private int[] DRAWABLES_UNLOCKED = { R.drawable.abstract_icon,
			R.drawable.angled, R.drawable.angledice28, R.drawable.basics,
			R.drawable.casey, R.drawable.checkers35, R.drawable.coiled33,
			R.drawable.concave, R.drawable.cubicle, R.drawable.designer,
			R.drawable.dicy, R.drawable.disk22, R.drawable.dominoe,
			R.drawable.horizon, R.drawable.infinite34, R.drawable.looptic,
			R.drawable.orb, R.drawable.parade30, R.drawable.perimetric,
			R.drawable.perspective, R.drawable.polysphere23,
			R.drawable.ringtic, R.drawable.seathe32, R.drawable.skewish,
			R.drawable.incline, R.drawable.slant, R.drawable.squarish,
			R.drawable.tunnelbox25, R.drawable.twist24, R.drawable.unfold26,
			R.drawable.upright, R.drawable.window, R.drawable.wired31,
			R.drawable.worm_hole, R.drawable.wrap29 };

	/**
	 * Pixels taken off the selected thumbnail's width and height, and given back when another one
	 * is picked.
	 */
	private final int RESIZEFACTOR = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glass_camera);
		getSupportActionBar().hide();

		// The thumbnails must exist before mode_1 is looked up by tag and clicked further down, or
		// findViewWithTag would return null.
		initializeBottomBar();
		mGPUImage = new GPUImage(this);
		// Only the surface is bound here; frames start once setUpCamera hands an opened camera to
		// GPUImage in onResume.
		mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.glasscam_surfaceView));
		findViewById(R.id.glasscam_showImage).setOnTouchListener(
				new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touches are dropped once the first single-finger lift has started a
						// capture, because isActionUp is only ever set to true. One activity
						// instance therefore takes at most one picture. They are also dropped
						// while no camera could be opened.
						if (isShowingImage || isActionUp || mCamera.mCameraInstance == null) {
							return false;
						}
						// Read fresh for every event; handleZoom changes this copy and writes it
						// back with setParameters.
						Camera.Parameters parameters = mCamera.mCameraInstance
								.getParameters();
						int action = event.getActionMasked();
						// ACTION_UP comes only when the last finger lifts, with a pointer count of
						// one, so ending a pinch also starts a capture.
						if (event.getPointerCount() > 1) {
							if (action == MotionEvent.ACTION_POINTER_DOWN) {
								// A second finger landing sets the baseline spacing, so the first
								// move compares against it and not against an old gesture.
								mDist = getFingerSpacing(event);
							} else if (action == MotionEvent.ACTION_MOVE
									&& parameters.isZoomSupported()) {
								// Stops any focus run in progress before the zoom is changed.
								mCamera.mCameraInstance.cancelAutoFocus();
								handleZoom(event, parameters);
							}
						} else {
							if (action == MotionEvent.ACTION_UP) {
								isActionUp = true;
								handleFocus(parameters);
							}
						}
						// Returning true on the down event keeps the view receiving the move and
						// up events of the same gesture.
						return true;
					}
				});

		mCameraHelper = new CameraHelper(this);
		// Only builds the holder; no camera is opened until onResume calls CameraLoader.onResume.
		mCamera = new CameraLoader();

		View cameraSwitchView = findViewById(R.id.glasscam_switch_camera);
		cameraSwitchView.setOnClickListener(this);
		// switchCamera toggles between ids 0 and 1, so the button is shown only when both a front
		// and a back camera exist.
		if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
			cameraSwitchView.setVisibility(View.GONE);
		}
		((LinearLayout) findViewById(R.id.glasscam_modes))
				.findViewWithTag("mode_1").performClick();

		// Keeps iOrientation current for the rotation set in setUpCamera and takePicture. It is
		// enabled in onResume and disabled in onPause.
		myOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int iAngle) {

				int iNewOrientation;
				// 24 entries of 15 degrees each cover 0 to 359, so iAngle / 15 is always a valid
				// index for a known angle.
				int[] iLookup = { 0, 0, 0, 90, 90, 90, 90, 90, 90,
						180, 180, 180, 180, 180, 180,
						270, 270, 270, 270, 270, 270,
						0, 0, 0 };
				// An unknown angle, for example with the device lying flat, keeps the last
				// orientation.
				if (iAngle != OrientationEventListener.ORIENTATION_UNKNOWN) {
					/* look up the orientation in 15 degree steps */
					iNewOrientation = iLookup[iAngle / 15];
					// Shifts the bucket by 90 degrees. For example, 100 gives index 6, then 90,
					// then 180; 10 gives 0, then 90.
					iNewOrientation = iNewOrientation + 90;
					// Wraps 360 back to 0. For example, 300 gives index 20, then 270, then 360,
					// which becomes 0.
					if (iNewOrientation > 270)
						iNewOrientation = 0;
					if (iOrientation != iNewOrientation) {
						iOrientation = iNewOrientation;
					}
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_glass_camera, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Checks the orientation of the screen
		if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
			if (iOrientation != 0 || iOrientation != 180) {
				setRequestedOrientation(newConfig.orientation);
			}
		}
		// Reopening the camera makes setUpCamera recompute the display orientation and apply the
		// current iOrientation.
		mCamera.onPause();
		mCamera.onResume();
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sensor updates run only while the activity is resumed and the device can report
		// orientation.
		if (myOrientationEventListener.canDetectOrientation()) {
			myOrientationEventListener.enable();
		}
		// The camera is reopened before mode_1 is clicked, so every resume starts again at mode 1.
		// If mode_1 is already selected, the click first restores and then shrinks the same view,
		// so its size stays the same.
		mCamera.onResume();
		((LinearLayout) findViewById(R.id.glasscam_modes))
				.findViewWithTag("mode_1").performClick();
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause and reopened in onResume.
		myOrientationEventListener.disable();
		mCamera.onPause();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.glasscam_switch_camera:
			mCamera.switchCamera();
			break;
		case R.id.glasscam_capture:
			// This view cancels the screen; a picture is taken only by lifting a finger on the
			// preview.
			doBack();
			break;
		}
	}

	private void initializeBottomBar() {

		LinearLayout modesLayout = (LinearLayout) findViewById(R.id.glasscam_modes);
		// Sizes scale from a 480-pixel-wide design. On a 1080-pixel-wide display, scaleX is 2.25,
		// thumbnails are 180 pixels square and the right margin is 11 pixels.
		float scaleX = getWindowManager().getDefaultDisplay().getWidth() / 480f;
		int width = (int) (80.0f * scaleX);
		for (int i = 0; i < DRAWABLES_UNLOCKED.length; i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
					width);
			lp.rightMargin = (int) (5.0f * scaleX);
			iv.setLayoutParams(lp);
			iv.setBackgroundResource(DRAWABLES_UNLOCKED[i]);
			iv.setOnClickListener(modesClickListener);
			// The tag is the only link from a thumbnail to its mode number, which the click
			// listener parses back out.
			iv.setTag("mode_" + (i + 1));
			modesLayout.addView(iv);
		}
	}

	private View.OnClickListener modesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			// Takes the digits after the underscore, so "mode_12" gives 12.
			selectedMode = Integer.parseInt(tag.substring(tag.indexOf("_") + 1));
			// The previous selection gets its size back before the new one shrinks. If the same
			// view is clicked twice, it grows and shrinks again with no net change.
			if (GlassCameraActivity.this.lastModeView != null) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lastModeView
						.getLayoutParams();
				lp.width += RESIZEFACTOR;
				lp.height += RESIZEFACTOR;
				GlassCameraActivity.this.lastModeView.setLayoutParams(lp);
			}

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v
					.getLayoutParams();
			lp.width -= RESIZEFACTOR;
			lp.height -= RESIZEFACTOR;
			v.setLayoutParams(lp);
			GlassCameraActivity.this.lastModeView = v;
			// The overlay follows the tapped thumbnail immediately, and selectedMode is what the
			// result extra later reports.
			glassBlend(selectedMode);
		}
	};

	/**
	 * The mode number is 1-based and follows the order of DRAWABLES_UNLOCKED. Values
	 * outside 1..35 leave the current filter in place.
	 */
	private void glassBlend(int mode) {
		GPUImageFilter filter;
		// Each case clears mFilter before switchFilterTo, so the class check there passes and the
		// new overlay replaces the old one even when both filters are of the same class.
		switch (mode) {
		case 1:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_abstract);
			switchFilterTo(filter);
			break;
		case 2:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_angled);
			switchFilterTo(filter);
			break;
		case 3:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_angledice);
			switchFilterTo(filter);
			break;
		case 4:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_basics);
			switchFilterTo(filter);
			break;
		case 5:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_casey);
			switchFilterTo(filter);
			break;
		case 6:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_checkers);
			switchFilterTo(filter);
			break;
		case 7:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_coiled);
			switchFilterTo(filter);
			break;
		case 8:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_concave);
			switchFilterTo(filter);
			break;
		case 9:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_cubicle);
			switchFilterTo(filter);
			break;
		case 10:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_designer);
			switchFilterTo(filter);
			break;
		case 11:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_dicy);
			switchFilterTo(filter);
			break;
		case 12:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_disk);
			switchFilterTo(filter);
			break;
		case 13:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_dominoe);
			switchFilterTo(filter);
			break;
		case 14:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_horizon);
			switchFilterTo(filter);
			break;
		case 15:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_infinite);
			switchFilterTo(filter);
			break;
		case 16:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_looptic);
			switchFilterTo(filter);
			break;
		case 17:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_orb);
			switchFilterTo(filter);
			break;
		case 18:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_parade);
			switchFilterTo(filter);
			break;
		case 19:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_perimetric);
			switchFilterTo(filter);
			break;
		case 20:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_perspective);
			switchFilterTo(filter);
			break;
		case 21:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_polysphere);
			switchFilterTo(filter);
			break;
		case 22:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_ringtic);
			switchFilterTo(filter);
			break;
		case 23:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_swathe);
			switchFilterTo(filter);
			break;
		case 24:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_skewish2);
			switchFilterTo(filter);
			break;
		case 25:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_skewish1);
			switchFilterTo(filter);
			break;
		case 26:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_slant);
			switchFilterTo(filter);
			break;
		case 27:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_squarish);
			switchFilterTo(filter);
			break;
		case 28:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_tunnelbox);
			switchFilterTo(filter);
			break;
		case 29:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_twist);
			switchFilterTo(filter);
			break;
		case 30:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_unfold);
			switchFilterTo(filter);
			break;
		case 31:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_upright);
			switchFilterTo(filter);
			break;
		case 32:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_window);
			switchFilterTo(filter);
			break;
		case 33:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_wired);
			switchFilterTo(filter);
			break;
		case 34:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_wormhole);
			switchFilterTo(filter);
			break;
		case 35:
			mFilter = null;
			filter = GPUImageFilterTools.createFilterForType(this,
					GPUImageFilterTools.FilterType.BLEND_MULTIPLY,
					R.drawable.overlay_wrap);
			switchFilterTo(filter);
			break;
		default:
			break;
		}
	}

	private void takePicture() {
		// The dialog stays up until the timer sees a saved file or a failed save closes it.
		final ProgressDialog savingDialog = ProgressDialog.show(this, null,
				"Saving ...");
		Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
		// Takes the first entry of the list the camera driver returns, with no size comparison.
		List<Camera.Size> cameraSizeList = mCamera.mCameraInstance
				.getParameters().getSupportedPictureSizes();
		parameters.setPictureSize(cameraSizeList.get(0).width,
				cameraSizeList.get(0).height);
		// Uses the orientation at the moment of capture, so a turn since the camera was opened is
		// reflected in the JPEG.
		parameters.setRotation(iOrientation);
		mCamera.mCameraInstance.setParameters(parameters);
		Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {

				// The path is the same on every capture, so each picture overwrites the previous
				// one.
				File pictureFile = getOutputMediaFile();
				if (pictureFile == null) {
					Log.d("ASDF", "Error creating media file, check storage permissions");
					savingDialog.dismiss();
					doBack();
					return;
				} else {
					// A failed write closes the dialog and returns RESULT_CANCELED, as does a missing
					// directory above; only a written picture reaches the handshake below.
					try {
						FileOutputStream fos = new FileOutputStream(pictureFile);
						try {
							fos.write(data);
						} finally {
							fos.close();
						}
					} catch (FileNotFoundException e) {
						Log.d("ASDF", "File not found: " + e.getMessage());
						savingDialog.dismiss();
						doBack();
						return;
					} catch (IOException e) {
						Log.d("ASDF", "Error accessing file: " + e.getMessage());
						savingDialog.dismiss();
						doBack();
						return;
					}
					// The thread spins until isSaving turns false and then sets isShowingImage.
					// Clearing isSaving right after the start releases it, so isShowingImage
					// becomes true only after a complete write.
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (isSaving)
								;
							isShowingImage = true;
						}
					}).start();
					isSaving = false;
				}
			}
		};
		// Only the JPEG callback is given; the shutter and raw callbacks are null.
		mCamera.mCameraInstance.takePicture(null, null, pictureCallback);
		// Fires once after one second; onFinish restarts it until isShowingImage is true, so the
		// result waits at least one second. It stops once a failed save has finished the activity.
		saveDelay = new CountDownTimer(1000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (isShowingImage) {
					// Cancels this run; the RESULT_OK intent carries the mode whose overlay was
					// shown, not the image data.
					saveDelay.cancel();
					savingDialog.dismiss();
					Intent resultIntent = new Intent();
					resultIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The caller gets only the mode number; the picture itself is left in the
					// fixed file on external storage.
					resultIntent.putExtra("selectedMode", selectedMode);
					setResult(RESULT_OK, resultIntent);
					GlassCameraActivity.this.finish();
				} else if (!isFinishing()) {
					saveDelay.start();
				}
			}
		};
		saveDelay.start();
	}

	private static File getOutputMediaFile() {
		// The folder sits under the root of external storage, with a name that starts with a dot.
		String sdCardDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + ".FusionTemp";

		File mediaStorageDir = new File(sdCardDirectory);
		// If the folder can't be created, the method returns null, and the picture callback then
		// cancels the activity.
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		return new File(mediaStorageDir.getPath() + File.separator
				+ "Instafusion_GlassCam.jpg");
	}

	private void switchFilterTo(final GPUImageFilter filter) {
		// Applies the filter when nothing is shown, or when the new filter is non-null and of
		// another class. A null filter while one is shown changes nothing.
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))) {
			mFilter = filter;
			mGPUImage.setFilter(mFilter);
		}
	}

	private void doBack() {
		// Shared by the back key, onBack, the capture view and every failed save, so each of them
		// returns RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Public with a View argument, as a click handler set from a layout needs to be.
	 */
	public void onBack(View v) {
		doBack();
	}

	private float getFingerSpacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1. For points (0,0) and (30,40), it gives 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void handleZoom(MotionEvent event, Camera.Parameters params) {
		int maxZoom = params.getMaxZoom();
		int zoom = params.getZoom();
		float newDist = getFingerSpacing(event);
		// Each move event changes zoom by at most one step, kept within 0 to maxZoom. For example,
		// zoom 5 with spacing going from 50 to 60 becomes 6; equal spacing leaves it unchanged.
		if (newDist > mDist) {
			if (zoom < maxZoom)
				zoom++;
		} else if (newDist < mDist) {
			if (zoom > 0)
				zoom--;
		}
		mDist = newDist;
		params.setZoom(zoom);
		// The new zoom takes effect only through this setParameters call.
		mCamera.mCameraInstance.setParameters(params);
	}

	public void handleFocus(Camera.Parameters params) {
		List<String> focusModes = params.getSupportedFocusModes();
		// The autofocus run is requested only when continuous-picture focus is supported;
		// otherwise the picture is taken at once.
		if (focusModes != null
				&& focusModes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			mCamera.mCameraInstance
					.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							// The success flag is ignored, so a failed focus still takes the
							// picture.
							takePicture();
						}
					});
		} else {
			takePicture();
		}
	}

	/**
	 * Holds the single open Camera. mCameraInstance is null between releaseCamera and the next
	 * setUpCamera, and after a setUpCamera whose camera could not be opened.
	 */
	private class CameraLoader {

		/**
		 * Only ids 0 and 1 are ever used, via switchCamera. The id survives pause and resume, so
		 * the same camera is reopened.
		 */
		private int mCurrentCameraId = 0;
		private Camera mCameraInstance;

		public void onResume() {
			setUpCamera(mCurrentCameraId);
		}

		public void onPause() {
			releaseCamera();
		}

		/**
		 * The current camera is released before the other id is opened.
		 */
		public void switchCamera() {
			releaseCamera();
			if (mCurrentCameraId == 0) {
				mCurrentCameraId = 1;
			} else {
				mCurrentCameraId = 0;
			}
			setUpCamera(mCurrentCameraId);
		}

		private void setUpCamera(final int id) {
			// On failure the method returns before the preview is set up, and the touch handler
			// ignores input while the instance is null.
			mCameraInstance = getCameraInstance(id);
			if (mCameraInstance == null)
				return;
			Camera.Parameters parameters = mCameraInstance.getParameters();
			List<Camera.Size> cameraSizeList = mCamera.mCameraInstance
					.getParameters().getSupportedPreviewSizes();
			// Uses the first preview size the driver lists, without comparing sizes.
			parameters.setPreviewSize(cameraSizeList.get(0).width,
					cameraSizeList.get(0).height);
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous-picture focus is set only when it is listed and the SDK level is 14 or
			// above; otherwise the camera's default focus mode stays.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				if (Build.VERSION.SDK_INT >= 14) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
			}
			parameters.setRotation(iOrientation);
			mCameraInstance.setParameters(parameters);
			// Display orientation and the horizontal mirror for a front camera are passed to
			// GPUImage, so the preview is drawn upright and mirrored like a selfie view.
			int orientation = mCameraHelper.getCameraDisplayOrientation(
					GlassCameraActivity.this, mCurrentCameraId);
			CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
			mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
			boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			// Hands the opened camera to GPUImage, which starts feeding the preview into the
			// surface through the current filter.
			mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal,
					false);
		}

		private Camera getCameraInstance(final int id) {
			Camera c = null;
			try {
				// Any exception from opening, for example when the camera is busy, is printed and
				// turned into null.
				c = mCameraHelper.openCamera(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return c;
		}

		private void releaseCamera() {
			// Detaches the preview callback before release so no frame arrives for a released
			// camera. Nothing is open when opening failed.
			if (mCameraInstance == null)
				return;
			mCameraInstance.setPreviewCallback(null);
			mCameraInstance.release();
			mCameraInstance = null;
		}
	}
}
