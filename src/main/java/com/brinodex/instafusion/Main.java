/*
 * Runs a two-photo blending screen. The user fills two picture slots from a camera-or-gallery
 * chooser, then picks a blend mode and a sub-mode and drags a 0–10 slider; the result is rendered
 * by Unify off the UI thread and can be handed on for sharing. onCreate shows a two-second splash,
 * then builds every view in code, sized from a 480×800 reference through scaleX and scaleY.
 * onActivityResult decodes the pick, rotates it, fits it to a 480-pixel long side and stores it as
 * originalImage1 or originalImage2, chosen by the tapped slot's tag. The first mode tap moves
 * imageViewCounter from 0 to 1 and switches to the result view; doBlending then refreshes the
 * sub-mode thumbnails and starts a BlendingTask unless one is already running, and reset returns
 * all fields and views to the picking state.
 */
package com.brinodex.instafusion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.instafusion.helpers.Unify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in instance fields shared by the listeners and BlendingTask. The task reads
 * image1, image2, imgWidth, imgHeight, blendMode and blendSubMode on its background thread, and
 * the whole layout is disabled meanwhile, so the button handlers that change these fields cannot
 * fire.
 */
public class Main extends Activity {

	// CONSTANTS
	private static final String TAG = "InstaFusion";

	/**
	 * Request code sent with the chooser; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int IMAGE_REQUEST_CODE = 7;

	/**
	 * Mode values are stored as tags on the mode buttons and read back into blendMode. BLEND,
	 * BLENDSTRIP, COCKTAIL, MIX and MIDMIX are pairwise distinct so they can be switch cases,
	 * while LINEAR, HARDLIGHT and SOFTLIGHT in this group are sub-mode numbers used by the BLEND
	 * branch.
	 */
	private static final int BLEND = 5;
	private static final int BLENDSTRIP = 2;
	private static final int COCKTAIL = 1;
	private static final int LINEAR = 4;
	private static final int MIDMIX = 4;
	private static final int MIX = 3;
	private static final int HARDLIGHT = 3;
	private static final int SOFTLIGHT = 2;

	/**
	 * Sub-mode values are stored as tags on the five sub-mode buttons. Under BLEND mode the same
	 * numbers select other operations: tag 1 (NORMAL) is EXCLUSION, 2 (SOFTLIGHT) is COLORDODGE, 3
	 * (SCREEN) is HARDLIGHT, 4 (OVERLAY) is LINEAR and 5 (MULTIPLY) is DIFFERENCE, matching the
	 * labels generateThumbails writes for that mode.
	 */
	private static final int SCREEN = 3;
	private static final int OVERLAY = 4;
	private static final int MULTIPLY = 5;
	private static final int NORMAL = 1;
	private static final int COLORDODGE = 2;
	private static final int EXCLUSION = 1;
	private static final int DIFFERENCE = 5;

	// PROCESSING CONTROLLER VARIABLES
	int imageViewCounter = 0;
	/**
	 * Set when onActivityResult stores a fitted image for slot 1 or slot 2; ModeBtnClicked will
	 * not blend until both are true. imageViewCounter above is 0 while picking and 1 once the
	 * blend view is shown, and onBackPressed and ModeBtnClicked both branch on it.
	 */
	boolean imageView1Selected = false;
	boolean imageView2Selected = false;
	/**
	 * Latest decoded pick, cleared to null at the start of each result. A failed decode therefore
	 * reaches the NullPointerException handler rather than reusing the previous photo.
	 */
	Bitmap bitmap = null;
	/**
	 * Last blend produced by BlendingTask; the share button does nothing while it is null, and
	 * reset clears it.
	 */
	Bitmap resultImage = null;
	/**
	 * Static, so every instance of this activity shares it. onPreExecute sets it and onPostExecute
	 * clears it; while it is true, doBlending drops a request instead of queueing it.
	 */
	private static boolean isRunning = false;

	// IMAGE DIMENSIONS
	int imgWidth;
	/**
	 * imgWidth and imgHeight hold image1's size, which image2 is scaled to match; they are the
	 * dimensions passed to every full-size Unify call.
	 */
	int imgHeight;
	/**
	 * Size of the slot image currently used as the base (originalImage1, or originalImage2 after a
	 * swap); it is forwarded to ShareActivity with the result.
	 */
	int orgImgWidth;
	int orgImgHeight;
	/**
	 * Screen size in pixels, read in onCreate; many margins are fractions of these.
	 */
	int height;
	int width;
	/**
	 * Ratio of the screen to a 480×800 reference. For example, 720×1280 gives scaleX 1.5 and
	 * scaleY 1.6, so a 95-unit button becomes 142×152 pixels after int truncation.
	 */
	float scaleX;
	float scaleY;
	/**
	 * Reference size of a mode button before scaling; the selected mode button is drawn at 90% of
	 * it.
	 */
	int buttonW = 95;
	int buttonH = 95;

	// UI ELEMENTS
	ImageView selectedView;
	/**
	 * selectedView above is the slot tapped last, and onActivityResult uses its tag to decide
	 * which original to fill. imageView1 and imageView2 are the picking slots; imageView3 shows
	 * the blend and shares the top slot's top margin.
	 */
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageButton settingsBtn;
	ImageButton instructionBtn;
	ImageButton shareBtn;
	ImageButton resetBtn;
	ImageButton swapBtn;
	RelativeLayout mainLayout;
	RelativeLayout subModesRelativeLayout;
	HorizontalScrollView subModesScroll;
	HorizontalScrollView modesScroll;
	LinearLayout modesLayout;
	ImageButton normalBtn;
	ImageButton softLightBtn;
	ImageButton screenBtn;
	ImageButton overlayBtn;
	ImageButton multiplyBtn;
	TextView normalBtnText;
	TextView softLightBtnText;
	TextView screenBtnText;
	TextView overlayBtnText;
	TextView multiplyBtnText;
	ImageButton cocktailBtn;
	ImageButton blendStripBtn;
	ImageButton mixBtn;
	ImageButton midMixBtn;
	ImageButton blendBtn;
	/**
	 * blendMode holds a mode constant and blendSubMode a sub-mode tag. BlendingTask and
	 * generateThumbails both read them, and the value 0 left by reset matches no case in either.
	 */
	int blendMode;
	int blendSubMode;
	/**
	 * image1 and image2 are the working pair handed to Unify, both at image1's size.
	 * originalImage1 and originalImage2 keep the fitted picks so swap can rebuild the pair in
	 * either order.
	 */
	Bitmap image1;
	Bitmap image2;
	Bitmap originalImage1;
	Bitmap originalImage2;
	/**
	 * True while originalImage2 is the base of the pair; swap toggles it.
	 */
	Boolean isSwapped = false;
	SeekBar slider;
	ProgressDialog progress;
	ImageView instructionView;
	RelativeLayout splashLayout;
	Boolean didShowSplashScreen = false;
	// Runs the splash's delayed switch to the main layout; onDestroy drops it.
	private final Handler splashHandler = new Handler();

	// PICKER VARIABLES
	Uri mImageCaptureUri;
	/**
	 * File URI the camera is asked to write into. openImageIntent sets it on each pick, and the
	 * camera branch of onActivityResult reads it back.
	 */
	private Uri outputFileUri;
	Context context;
	File directory;
	ExifInterface exif;

	/**
	 * One static decoder helper shared across instances; it decodes picker results and draws
	 * resource images for buttons and slots.
	 */
	private static DecodeBitmap dBmp = new DecodeBitmap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features such as FEATURE_NO_TITLE must be requested before setContentView, which
		// is first called further down.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// SCREEN ADJUSTMENTS
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		Log.e("WH", width + " " + height);
		// Reference layout is 480×800, so a 480×800 screen gives scales of exactly 1.
		scaleX = width / 480f;
		scaleY = height / 800f;

		// MISC
		context = this;

		// The splash is a plain layout with a background drawable. After 2000 ms the posted
		// runnable builds the real UI on the main thread and drops the splash reference.
		if (!didShowSplashScreen) {
			splashLayout = new RelativeLayout(context);
			splashLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			splashLayout.setBackgroundResource(R.drawable.splash);
			setContentView(splashLayout);

			// Posted through splashHandler so that onDestroy can cancel it; without that, createUI
			// could run after the activity was destroyed.
			splashHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					didShowSplashScreen = true;
					splashLayout = null;
					createUI();
				}
			}, 2000);
		} else {
			createUI();
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the pending splash runnable, if any, before teardown.
		splashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// At counter 1 the blend view is showing, so back offers to return to picking through
		// reset. At 0 it offers to finish the activity, and any other value does nothing.
		if (imageViewCounter == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Reset");
			builder.setMessage("Are you sure you want to reset?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							reset();
						}

					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (imageViewCounter == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit");
			builder.setMessage("Are you sure you want to exit?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}

					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled or failed pick leaves the slots and all state untouched.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == IMAGE_REQUEST_CODE) {
			boolean isCamera = true;
			bitmap = null;

			// A null Intent, or one with neither action nor data, is treated as a camera result,
			// since a capture request given EXTRA_OUTPUT can come back with no data. Camera
			// entries in the chooser carry ACTION_IMAGE_CAPTURE, while a gallery pick returns an
			// Intent whose action is not that, so it takes the else branch.
			if (data != null) {
				String action = data.getAction();
				isCamera = action == null ? data.getData() == null : action
						.equals(MediaStore.ACTION_IMAGE_CAPTURE);
			} else {
				isCamera = true;
			}

			if (isCamera) {
				// Uses the URI chosen in openImageIntent, which points at the file the camera app
				// was told to write.
				Log.e("FROM-CAMERA", outputFileUri.toString());
				Uri selectedImageUri = outputFileUri;
				Log.i(TAG, "Camera - " + selectedImageUri.toString());

				try {
					ParcelFileDescriptor parcelFD;
					parcelFD = getContentResolver().openFileDescriptor(
							selectedImageUri, "r");
					// Decodes with a 480×480 request. This branch passes the URI's file path,
					// while the gallery branch passes the whole URI string.
					bitmap = dBmp.decodeSampledBitmapFromResourcePicker(
							parcelFD.getFileDescriptor(),
							selectedImageUri.getPath(), 480, 480);
					parcelFD.close();
				} catch (IOException e1) {
					// An IOException is only logged, leaving bitmap null for the later checks.
					e1.printStackTrace();
				}

				try {
					// Reads the orientation tag from the written file. ROTATE_90, ROTATE_180 and
					// ROTATE_270 map to degrees; every other value, including flips, leaves rotate
					// at 0 and the bitmap as decoded.
					exif = new ExifInterface(selectedImageUri.getPath());
					int exifOrientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

					int rotate = 0;
					switch (exifOrientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;

					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					}

					// createBitmap with the rotation matrix returns a new bitmap whose width and
					// height swap for 90 and 270 degrees; for example, 480×360 becomes 360×480.
					if (rotate != 0) {
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();

						// Setting pre rotate
						Matrix mtx = new Matrix();
						mtx.preRotate(rotate);

						// Rotating Bitmap
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx,
								true);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			} else {
				Uri selectedImageUri = data == null ? null : data.getData();
				Log.i(TAG, "Gallery - " + selectedImageUri.toString());
				try {
					// URI strings containing either substring are decoded by the dBmp method that
					// takes the context and URI. Any other URI is opened as a file descriptor, as
					// on the camera path.
					if (selectedImageUri.toString().contains("com")
							|| selectedImageUri.toString().contains("android")) {
						bitmap = dBmp.decodeSampledBitmapFromPicasa(context,
								selectedImageUri, 480, 480);
					} else {
						ParcelFileDescriptor parcelFD;
						parcelFD = getContentResolver().openFileDescriptor(
								selectedImageUri, "r");
						bitmap = dBmp.decodeSampledBitmapFromResourcePicker(
								parcelFD.getFileDescriptor(),
								selectedImageUri.toString(), 480, 480);
						parcelFD.close();
					}
					Log.e(TAG, "bitmap - " + bitmap);

				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
					// Looks up the ORIENTATION column for the picked item through the
					// activity-managed cursor.
					Cursor cur = managedQuery(selectedImageUri,
							orientationColumn, null, null, null);
					int orientation = 0;
					// When the query returns no row, orientation stays 0. Any exception in this
					// block, such as a missing column, leaves bitmap exactly as decoded.
					if (cur != null && cur.moveToFirst()) {
						orientation = cur.getInt(cur
								.getColumnIndex(orientationColumn[0]));
					}
					Matrix matrix = new Matrix();
					// The rotation is applied even when orientation is 0, so the gallery image
					// passes through createBitmap either way; a value of 90 turns 480×360 into
					// 360×480.
					matrix.postRotate(orientation);

					int w = bitmap.getWidth();
					int h = bitmap.getHeight();

					bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
							true);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Fits the image so its longer side is 480, using integer math. A 640×480 image is
			// landscape, so its height becomes 480*480/640 = 360 and its width 480; 480×640 gives
			// 360×480, and a square takes the else branch and becomes 480×480.
			try {
				int fittedHeight, fittedWidth;
				fittedHeight = bitmap.getHeight();
				fittedWidth = bitmap.getWidth();
				if (fittedHeight < fittedWidth) {
					fittedHeight = 480 * fittedHeight / fittedWidth;
					fittedWidth = 480;
				} else {
					fittedWidth = 480 * fittedWidth / fittedHeight;
					fittedHeight = 480;
				}
				Bitmap fitted = Bitmap.createScaledBitmap(bitmap, fittedWidth,
						fittedHeight, true);
				// Only this fitted copy is shown in the slot and kept as the original; bitmap
				// itself is not stored.
				selectedView.setImageBitmap(fitted);

				// SETTING ORIGINAL BITMAPS
				if (selectedView.getTag().equals("imageView1")) {
					imageView1Selected = true;
					originalImage1 = fitted;
				} else if (selectedView.getTag().equals("imageView2")) {
					imageView2Selected = true;
					originalImage2 = fitted;
				}
			} catch (NullPointerException e) {
				Toast.makeText(context, "Image load failed", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(context,
						"Something went wrong! Please try again",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}
	}

	// UTILITY FUNCTIONS
	private void createUI() {
		// Builds the whole UI in code on one RelativeLayout. Positions are fractions of width and
		// height, and sizes use the 480×800 scale factors; children added later draw on top, which
		// is why instructionView is added last.
		mainLayout = new RelativeLayout(context);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		mainLayout.setBackgroundResource(R.drawable.bg);

		// IMAGE VIEWS
		imageView1 = new ImageView(context);
		RelativeLayout.LayoutParams rel_imageView1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The two slots sit at 8% and 47% of the screen height, each capped at 350×300 reference
		// units and shown fitted.
		rel_imageView1.topMargin = (int) (0.08 * height);
		rel_imageView1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageView1.setLayoutParams(rel_imageView1);
		imageView1.setAdjustViewBounds(true);
		imageView1.setMaxWidth((int) (350 * scaleX));
		imageView1.setMaxHeight((int) (300 * scaleY));
		imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Both slots start with the same placeholder bitmap, which reset restores.
		imageView1.setImageBitmap(dBmp.DrawableToBitmapOthers(
				R.drawable.photo_box, context));
		imageView1.setTag("imageView1");
		mainLayout.addView(imageView1);

		imageView2 = new ImageView(context);
		RelativeLayout.LayoutParams rel_imageView2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_imageView2.topMargin = (int) (0.47 * height);
		rel_imageView2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageView2.setLayoutParams(rel_imageView2);
		imageView2.setAdjustViewBounds(true);
		imageView2.setMaxWidth((int) (350 * scaleX));
		imageView2.setMaxHeight((int) (300 * scaleY));
		imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView2.setImageBitmap(dBmp.DrawableToBitmapOthers(
				R.drawable.photo_box, context));
		imageView2.setTag("imageView2");
		mainLayout.addView(imageView2);

		imageView3 = new ImageView(context);
		RelativeLayout.LayoutParams rel_imageView3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The result view is 500×500 reference units at the top slot's position, and it stays
		// hidden until the first mode tap.
		rel_imageView3.width = (int) (500 * scaleX);
		rel_imageView3.height = (int) (500 * scaleY);
		rel_imageView3.topMargin = (int) (0.08 * height);
		rel_imageView3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageView3.setLayoutParams(rel_imageView3);
		imageView3.setAdjustViewBounds(true);
		imageView3.setTag("imageView3");
		mainLayout.addView(imageView3);
		imageView3.setVisibility(View.INVISIBLE);

		// MODES
		modesScroll = new HorizontalScrollView(context);
		RelativeLayout.LayoutParams rel_modesScroll = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The mode strip sits at the bottom left inside a horizontal scroller, so the five buttons
		// can run past the screen edge.
		rel_modesScroll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rel_modesScroll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		modesScroll.setLayoutParams(rel_modesScroll);
		modesScroll.setBackgroundColor(Color.TRANSPARENT);
		modesScroll.setHorizontalScrollBarEnabled(false);
		mainLayout.addView(modesScroll);

		modesLayout = new LinearLayout(context);
		modesLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		modesLayout.setOrientation(LinearLayout.HORIZONTAL);
		modesScroll.addView(modesLayout);

		// Mode buttons are added in the order cocktail, blend strip, mix, mid mix, blend.
		// resetModeButtons walks these children and casts each one's params to
		// LinearLayout.LayoutParams.
		cocktailBtn = new ImageButton(context);
		LinearLayout.LayoutParams rel_cocktailBtn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel_cocktailBtn.width = (int) (buttonW * scaleX);
		rel_cocktailBtn.height = (int) (buttonH * scaleY);
		cocktailBtn.setLayoutParams(rel_cocktailBtn);
		cocktailBtn.setImageBitmap(dBmp.DrawableToBitmapButton(
				R.drawable.see_through, context));
		cocktailBtn.setAdjustViewBounds(true);
		cocktailBtn.setBackgroundColor(Color.TRANSPARENT);
		modesLayout.addView(cocktailBtn);

		blendStripBtn = new ImageButton(context);
		LinearLayout.LayoutParams rel_blendStripBtn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel_blendStripBtn.width = (int) (buttonW * scaleX);
		rel_blendStripBtn.height = (int) (buttonH * scaleY);
		blendStripBtn.setLayoutParams(rel_blendStripBtn);
		blendStripBtn.setImageBitmap(dBmp.DrawableToBitmapButton(
				R.drawable.unstrip, context));
		blendStripBtn.setAdjustViewBounds(true);
		blendStripBtn.setBackgroundColor(Color.TRANSPARENT);
		modesLayout.addView(blendStripBtn);

		mixBtn = new ImageButton(context);
		LinearLayout.LayoutParams rel_mixBtn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel_mixBtn.width = (int) (buttonW * scaleX);
		rel_mixBtn.height = (int) (buttonH * scaleY);
		mixBtn.setLayoutParams(rel_mixBtn);
		mixBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.lightmex,
				context));
		mixBtn.setAdjustViewBounds(true);
		mixBtn.setBackgroundColor(Color.TRANSPARENT);
		modesLayout.addView(mixBtn);

		midMixBtn = new ImageButton(context);
		LinearLayout.LayoutParams rel_midMixBtn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel_midMixBtn.width = (int) (buttonW * scaleX);
		rel_midMixBtn.height = (int) (buttonH * scaleY);
		midMixBtn.setLayoutParams(rel_midMixBtn);
		midMixBtn.setImageBitmap(dBmp.DrawableToBitmapButton(
				R.drawable.radial_blend, context));
		midMixBtn.setAdjustViewBounds(true);
		midMixBtn.setBackgroundColor(Color.TRANSPARENT);
		modesLayout.addView(midMixBtn);

		blendBtn = new ImageButton(context);
		LinearLayout.LayoutParams rel_blendBtn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rel_blendBtn.width = (int) (buttonW * scaleX);
		rel_blendBtn.height = (int) (buttonH * scaleY);
		blendBtn.setLayoutParams(rel_blendBtn);
		blendBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.blend,
				context));
		blendBtn.setAdjustViewBounds(true);
		blendBtn.setBackgroundColor(Color.TRANSPARENT);
		modesLayout.addView(blendBtn);

		// SUB MODES
		subModesScroll = new HorizontalScrollView(context);
		RelativeLayout.LayoutParams rel_subModesScroll = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The sub-mode strip starts at 76.3% of the screen height, above the bottom-aligned mode
		// strip.
		rel_subModesScroll.topMargin = (int) (0.763 * height);
		subModesScroll.setLayoutParams(rel_subModesScroll);
		subModesScroll.setBackgroundColor(Color.TRANSPARENT);
		subModesScroll.setHorizontalScrollBarEnabled(false);
		mainLayout.addView(subModesScroll);

		subModesRelativeLayout = new RelativeLayout(context);
		subModesRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		subModesScroll.addView(subModesRelativeLayout);

		normalBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_normalBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each sub-mode button is 95 reference units wide, and the five sit 20.5% of the width
		// apart; on a 480-pixel screen the left margins are 0, 98, 196, 295 and 393.
		rel_normalBtn.width = (int) (95 * scaleX);
		rel_normalBtn.height = (int) (95 * scaleY);
		rel_normalBtn.leftMargin = width * 0;
		normalBtn.setLayoutParams(rel_normalBtn);
		normalBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.blend,
				context));
		normalBtn.setBackgroundColor(Color.TRANSPARENT);
		subModesRelativeLayout.addView(normalBtn);

		normalBtnText = new TextView(context);
		RelativeLayout.LayoutParams rel_normalBtnText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_normalBtnText.width = (int) (95 * scaleX);
		rel_normalBtnText.height = (int) (25 * scaleY);
		// The label is 25 units high with a 70-unit top margin, so it covers the bottom 25 units
		// of the 95-unit button at the same left margin.
		rel_normalBtnText.topMargin = (int) (70 * scaleY);
		rel_normalBtnText.leftMargin = 0 * width;
		normalBtnText.setLayoutParams(rel_normalBtnText);
		normalBtnText.setBackgroundColor(Color.DKGRAY);
		normalBtnText.setTextColor(Color.WHITE);
		normalBtnText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		subModesRelativeLayout.addView(normalBtnText);
		// Initial text only; generateThumbails rewrites all five labels on every blend and renames
		// them under BLEND mode.
		normalBtnText.setText("NORMAL");
		normalBtnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		softLightBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_softLightBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_softLightBtn.width = (int) (95 * scaleX);
		rel_softLightBtn.height = (int) (95 * scaleY);
		rel_softLightBtn.leftMargin = (int) (0.205 * width);
		softLightBtn.setLayoutParams(rel_softLightBtn);
		softLightBtn.setImageBitmap(dBmp.DrawableToBitmapButton(
				R.drawable.blend, context));
		softLightBtn.setBackgroundColor(Color.TRANSPARENT);
		subModesRelativeLayout.addView(softLightBtn);

		softLightBtnText = new TextView(context);
		RelativeLayout.LayoutParams rel_softLightBtnText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_softLightBtnText.width = (int) (95 * scaleX);
		rel_softLightBtnText.height = (int) (25 * scaleY);
		rel_softLightBtnText.topMargin = (int) (70 * scaleY);
		rel_softLightBtnText.leftMargin = (int) (0.205 * width);
		softLightBtnText.setLayoutParams(rel_softLightBtnText);
		softLightBtnText.setBackgroundColor(Color.DKGRAY);
		softLightBtnText.setTextColor(Color.WHITE);
		softLightBtnText
				.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		subModesRelativeLayout.addView(softLightBtnText);
		softLightBtnText.setText("SOFTLIGHT");
		softLightBtnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		screenBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_screenBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_screenBtn.width = (int) (95 * scaleX);
		rel_screenBtn.height = (int) (95 * scaleY);
		rel_screenBtn.leftMargin = (int) (0.410 * width);
		screenBtn.setLayoutParams(rel_screenBtn);
		screenBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.blend,
				context));
		screenBtn.setBackgroundColor(Color.TRANSPARENT);
		subModesRelativeLayout.addView(screenBtn);

		screenBtnText = new TextView(context);
		RelativeLayout.LayoutParams rel_screenBtnText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_screenBtnText.width = (int) (95 * scaleX);
		rel_screenBtnText.height = (int) (25 * scaleY);
		rel_screenBtnText.topMargin = (int) (70 * scaleY);
		rel_screenBtnText.leftMargin = (int) (0.410 * width);
		screenBtnText.setLayoutParams(rel_screenBtnText);
		screenBtnText.setBackgroundColor(Color.DKGRAY);
		screenBtnText.setTextColor(Color.WHITE);
		screenBtnText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		subModesRelativeLayout.addView(screenBtnText);
		screenBtnText.setText("SCREEN");
		screenBtnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		overlayBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_overlayBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_overlayBtn.width = (int) (95 * scaleX);
		rel_overlayBtn.height = (int) (95 * scaleY);
		rel_overlayBtn.leftMargin = (int) (0.615 * width);
		overlayBtn.setLayoutParams(rel_overlayBtn);
		overlayBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.blend,
				context));
		overlayBtn.setBackgroundColor(Color.TRANSPARENT);
		subModesRelativeLayout.addView(overlayBtn);

		overlayBtnText = new TextView(context);
		RelativeLayout.LayoutParams rel_overlayBtnText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_overlayBtnText.width = (int) (95 * scaleX);
		rel_overlayBtnText.height = (int) (25 * scaleY);
		rel_overlayBtnText.topMargin = (int) (70 * scaleY);
		rel_overlayBtnText.leftMargin = (int) (0.615 * width);
		overlayBtnText.setLayoutParams(rel_overlayBtnText);
		overlayBtnText.setBackgroundColor(Color.DKGRAY);
		overlayBtnText.setTextColor(Color.WHITE);
		overlayBtnText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		subModesRelativeLayout.addView(overlayBtnText);
		overlayBtnText.setText("OVERLAY");
		overlayBtnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		multiplyBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_multiplyBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_multiplyBtn.width = (int) (95 * scaleX);
		rel_multiplyBtn.height = (int) (95 * scaleY);
		rel_multiplyBtn.leftMargin = (int) (0.820 * width);
		multiplyBtn.setLayoutParams(rel_multiplyBtn);
		multiplyBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.blend,
				context));
		multiplyBtn.setBackgroundColor(Color.TRANSPARENT);
		subModesRelativeLayout.addView(multiplyBtn);

		multiplyBtnText = new TextView(context);
		RelativeLayout.LayoutParams rel_multiplyBtnText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_multiplyBtnText.width = (int) (95 * scaleX);
		rel_multiplyBtnText.height = (int) (25 * scaleY);
		rel_multiplyBtnText.topMargin = (int) (70 * scaleY);
		rel_multiplyBtnText.leftMargin = (int) (0.820 * width);
		multiplyBtnText.setLayoutParams(rel_multiplyBtnText);
		multiplyBtnText.setBackgroundColor(Color.DKGRAY);
		multiplyBtnText.setTextColor(Color.WHITE);
		multiplyBtnText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		subModesRelativeLayout.addView(multiplyBtnText);
		multiplyBtnText.setText("MULTIPLY");
		multiplyBtnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		// SLIDER
		slider = new SeekBar(context);
		// The range is 0–10 and starts at 5. Progress is passed unchanged as the last argument of
		// the full-size Unify calls, while thumbnails use 5 in every case.
		slider.setMax(10);
		slider.setProgress(5);
		RelativeLayout.LayoutParams rel_slider = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Placed 7% from the left and 70% down, 400×50 reference units.
		rel_slider.leftMargin = (int) (0.07 * width);
		rel_slider.topMargin = (int) (0.70 * height);
		rel_slider.width = (int) (400 * scaleX);
		rel_slider.height = (int) (50 * scaleY);
		slider.setLayoutParams(rel_slider);
		mainLayout.addView(slider);

		// SHARE BUTTON
		shareBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_shareBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_shareBtn.width = (int) (75 * scaleX);
		rel_shareBtn.height = (int) (75 * scaleY);
		rel_shareBtn.topMargin = (int) (-0.01 * height);
		rel_shareBtn.leftMargin = (int) (0.80 * width);
		shareBtn.setLayoutParams(rel_shareBtn);
		shareBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.done,
				context));
		shareBtn.setAdjustViewBounds(true);
		shareBtn.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(shareBtn);

		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing does nothing until a blend has produced resultImage.
				if (resultImage != null) {
					Log.e("INTENT", "SHARE");
					Intent i = new Intent(context, ShareActivity.class);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The result is compressed to JPEG at quality 100 and passed as a byte array,
					// together with the base image size, under the keys BlendedBitmap, OrgWidth
					// and OrgHeight.
					resultImage.compress(Bitmap.CompressFormat.JPEG, 100,
							stream);
					byte[] byteArray = stream.toByteArray();
					i.putExtra("BlendedBitmap", byteArray);
					i.putExtra("OrgWidth", orgImgWidth);
					i.putExtra("OrgHeight", orgImgHeight);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}

			}
		});
		// Hidden until the first mode tap, like the swap and reset buttons.
		shareBtn.setVisibility(View.INVISIBLE);

		// INSTRUCTION VIEW
		instructionView = new ImageView(this);
		instructionView.setAdjustViewBounds(true);
		instructionView
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));
		instructionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		instructionView.setBackgroundResource(R.drawable.instruction_2);
		instructionView.setVisibility(View.INVISIBLE);

		// A touch hides the full-screen instruction image on ACTION_DOWN. Returning true consumes
		// every event, so views underneath receive nothing while it is shown.
		instructionView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					instructionView.setVisibility(View.INVISIBLE);
					instructionView.invalidate();
					break;
				}
				}
				return true;
			}
		});

		// INSTRUCTION BUTTON
		instructionBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_instructionBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_instructionBtn.width = (int) (75 * scaleX);
		rel_instructionBtn.height = (int) (75 * scaleY);
		rel_instructionBtn.topMargin = (int) (-0.01 * height);
		rel_instructionBtn.leftMargin = (int) (0.85 * width);
		instructionBtn.setLayoutParams(rel_instructionBtn);
		instructionBtn.setImageBitmap(dBmp.DrawableToBitmapButton(
				R.drawable.ins_btn, context));
		instructionBtn.setAdjustViewBounds(true);
		instructionBtn.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(instructionBtn);

		instructionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instructionView.setVisibility(View.VISIBLE);
			}
		});

		// SWAP BUTTON
		swapBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_swapBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_swapBtn.width = (int) (150 * scaleX);
		rel_swapBtn.height = (int) (85 * scaleY);
		rel_swapBtn.topMargin = (int) (-0.02 * height);
		rel_swapBtn.leftMargin = (int) (0.34 * width);
		swapBtn.setLayoutParams(rel_swapBtn);
		swapBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.swap_btn,
				context));
		swapBtn.setAdjustViewBounds(true);
		swapBtn.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(swapBtn);

		swapBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				swap();
			}
		});
		swapBtn.setVisibility(View.INVISIBLE);

		// RESET BUTTON
		resetBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_resetBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_resetBtn.width = (int) (75 * scaleX);
		rel_resetBtn.height = (int) (75 * scaleY);
		rel_resetBtn.topMargin = (int) (-0.01 * height);
		rel_resetBtn.leftMargin = (int) (0.01 * width);
		resetBtn.setLayoutParams(rel_resetBtn);
		resetBtn.setImageBitmap(dBmp.DrawableToBitmapButton(
				R.drawable.refresh_btn, context));
		resetBtn.setAdjustViewBounds(true);
		resetBtn.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(resetBtn);

		resetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; only the positive button calls reset.
				new AlertDialog.Builder(context)
						.setTitle("Reset")
						.setMessage("Are you sure you want to reset?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										reset();
										dialog.dismiss();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			}
		});
		resetBtn.setVisibility(View.INVISIBLE);

		// SETTINGS BUTTON
		settingsBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_settingsBtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_settingsBtn.width = (int) (75 * scaleX);
		rel_settingsBtn.height = (int) (75 * scaleY);
		rel_settingsBtn.topMargin = (int) (-0.01 * height);
		rel_settingsBtn.leftMargin = 0 * width;
		settingsBtn.setLayoutParams(rel_settingsBtn);
		settingsBtn.setImageBitmap(dBmp.DrawableToBitmapButton(
				R.drawable.settings_btn, context));
		settingsBtn.setAdjustViewBounds(true);
		settingsBtn.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(settingsBtn);

		settingsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SettingsActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing SettingsActivity in the task by
				// clearing the activities above it, instead of stacking a new copy.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		// CREATE FOLDER IF NOT ALREADY PRESENT
		directory = new File(Environment.getExternalStorageDirectory()
				+ "/InstaFusion");
		// mkdirs creates any missing parents, and mkdir is tried again only if the folder still
		// does not exist.
		directory.mkdirs();
		if (!directory.exists()) {
			directory.mkdir();
		}

		// SETTING UP TAGS FOR BUTTONS
		cocktailBtn.setTag(COCKTAIL);
		blendStripBtn.setTag(BLENDSTRIP);
		mixBtn.setTag(MIX);
		midMixBtn.setTag(MIDMIX);
		blendBtn.setTag(BLEND);

		normalBtn.setTag(NORMAL);
		softLightBtn.setTag(SOFTLIGHT);
		screenBtn.setTag(SCREEN);
		overlayBtn.setTag(OVERLAY);
		multiplyBtn.setTag(MULTIPLY);

		// HIDING SUPPLEMENTARY VIEWS INITIALLY
		normalBtn.setVisibility(View.INVISIBLE);
		softLightBtn.setVisibility(View.INVISIBLE);
		screenBtn.setVisibility(View.INVISIBLE);
		overlayBtn.setVisibility(View.INVISIBLE);
		multiplyBtn.setVisibility(View.INVISIBLE);
		normalBtnText.setVisibility(View.INVISIBLE);
		softLightBtnText.setVisibility(View.INVISIBLE);
		screenBtnText.setVisibility(View.INVISIBLE);
		overlayBtnText.setVisibility(View.INVISIBLE);
		multiplyBtnText.setVisibility(View.INVISIBLE);

		slider.setVisibility(View.INVISIBLE);

		// EVENT LISTENERS
		imageView1.setOnClickListener(new ImageViewClicked());
		imageView2.setOnClickListener(new ImageViewClicked());
		cocktailBtn.setOnClickListener(new ModeBtnClicked());
		blendStripBtn.setOnClickListener(new ModeBtnClicked());
		mixBtn.setOnClickListener(new ModeBtnClicked());
		midMixBtn.setOnClickListener(new ModeBtnClicked());
		blendBtn.setOnClickListener(new ModeBtnClicked());
		normalBtn.setOnClickListener(new SubModeBtnClicked());
		screenBtn.setOnClickListener(new SubModeBtnClicked());
		softLightBtn.setOnClickListener(new SubModeBtnClicked());
		overlayBtn.setOnClickListener(new SubModeBtnClicked());
		multiplyBtn.setOnClickListener(new SubModeBtnClicked());
		slider.setOnSeekBarChangeListener(new SliderValueChanged());

		// Added last so it draws above every other child when made visible.
		mainLayout.addView(instructionView);
		setContentView(mainLayout);
	}

	/**
	 * Records the tapped slot before launching the chooser. The result arrives later in
	 * onActivityResult, which relies on selectedView still pointing at that slot.
	 */
	private final class ImageViewClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			selectedView = (ImageView) v;
			openImageIntent();

		}
	}

	private void openImageIntent() {
		File root = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "MyDir" + File.separator);
		root.mkdirs();
		// Each pick gets a timestamped file name, so a new camera shot does not overwrite an
		// earlier one.
		final String fname = "img_" + System.currentTimeMillis() + ".jpg";
		final File imageFile = new File(root, fname);
		outputFileUri = Uri.fromFile(imageFile);

		Log.e("FILE-URI", outputFileUri.toString());

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager
				.queryIntentActivities(captureIntent, 0);
		// Builds one explicit capture intent for each camera activity found, each told to write to
		// outputFileUri; these appear beside the gallery entry in the chooser.
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intent);
		}

		// Filesystem.
		final Intent galleryIntent = new Intent();
		// The gallery entry asks for any image type through GET_CONTENT, and its result carries
		// the picked content URI as data.
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(imageFile));
		galleryIntent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.name());

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				"Select Source");

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		// Whichever source is chosen, the result returns to onActivityResult with
		// IMAGE_REQUEST_CODE.
		startActivityForResult(chooserIntent, IMAGE_REQUEST_CODE);
	}

	/**
	 * Handles a tap on one of the five mode buttons. The first successful tap builds the working
	 * pair and switches the screen to the blend view; every successful tap sets the mode, resets
	 * the sub-mode and starts a blend.
	 */
	private class ModeBtnClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Both slots must hold a fitted image; otherwise only a toast is shown and no state
			// changes.
			if (imageView1Selected && imageView2Selected) {
				if (imageViewCounter == 0) {
					imageView1.setVisibility(View.INVISIBLE);
					imageView2.setVisibility(View.INVISIBLE);
					imageView3.setVisibility(View.VISIBLE);
					normalBtn.setVisibility(View.VISIBLE);
					screenBtn.setVisibility(View.VISIBLE);
					softLightBtn.setVisibility(View.VISIBLE);
					overlayBtn.setVisibility(View.VISIBLE);
					multiplyBtn.setVisibility(View.VISIBLE);
					normalBtnText.setVisibility(View.VISIBLE);
					softLightBtnText.setVisibility(View.VISIBLE);
					screenBtnText.setVisibility(View.VISIBLE);
					overlayBtnText.setVisibility(View.VISIBLE);
					multiplyBtnText.setVisibility(View.VISIBLE);
					slider.setVisibility(View.VISIBLE);
					shareBtn.setVisibility(View.VISIBLE);
					swapBtn.setVisibility(View.VISIBLE);
					resetBtn.setVisibility(View.VISIBLE);
					settingsBtn.setVisibility(View.INVISIBLE);
					instructionBtn.setVisibility(View.INVISIBLE);

					// ORIGINAL IMAGE WIDTH
					orgImgWidth = originalImage1.getWidth();
					orgImgHeight = originalImage1.getHeight();

					image1 = Bitmap.createScaledBitmap(originalImage1,
							orgImgWidth, orgImgHeight, true);
					image2 = Bitmap.createScaledBitmap(originalImage2,
							image1.getWidth(), image1.getHeight(), true);
					imgWidth = image1.getWidth();
					imgHeight = image1.getHeight();
					imageViewCounter = 1;
				}

				blendMode = (Integer) v.getTag();
				// Under BLEND mode this value selects EXCLUSION in BlendingTask.
				blendSubMode = NORMAL;

				doBlending(slider.getProgress());

				// All labels turn white, so no sub-mode is highlighted after a mode change. Every
				// mode button then returns to full size before the tapped one shrinks to 90%: 95 ×
				// 0.9 × scaleX gives 85 pixels at scaleX 1.
				resetSubModeButtons();
				resetModeButtons();
				LinearLayout.LayoutParams rel_params = (LinearLayout.LayoutParams) v
						.getLayoutParams();
				rel_params.width = (int) (buttonW * 0.9 * scaleX);
				rel_params.height = (int) (buttonH * 0.9 * scaleY);
				v.setLayoutParams(rel_params);
				Log.e("BLEND", "" + v.getTag());
			} else {
				Toast.makeText(context, "Please select two images",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Handles a sub-mode tap: stores the tag, reblends at the current slider value, then marks
	 * only the tapped button's label green.
	 */
	private class SubModeBtnClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			blendSubMode = (Integer) v.getTag();
			doBlending(slider.getProgress());

			resetSubModeButtons();

			// The cases use the sub-mode names, but under BLEND mode the same numbers stand for
			// other operations; the label turned green is always the one under the tapped button.
			switch (blendSubMode) {
			case NORMAL:
				normalBtnText.setTextColor(Color.GREEN);
				break;
			case SCREEN:
				screenBtnText.setTextColor(Color.GREEN);
				break;
			case SOFTLIGHT:
				softLightBtnText.setTextColor(Color.GREEN);
				break;
			case OVERLAY:
				overlayBtnText.setTextColor(Color.GREEN);
				break;
			case MULTIPLY:
				multiplyBtnText.setTextColor(Color.GREEN);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Restores every mode button to the full scaled size; each child must carry LinearLayout
	 * params or the cast fails.
	 */
	private void resetModeButtons() {
		for (int i = 0; i < modesLayout.getChildCount(); i++) {
			View v = modesLayout.getChildAt(i);
			LinearLayout.LayoutParams rel_params = (LinearLayout.LayoutParams) v
					.getLayoutParams();
			rel_params.width = (int) (buttonW * scaleX);
			rel_params.height = (int) (buttonH * scaleY);
			v.setLayoutParams(rel_params);
		}
	}

	/**
	 * Turns every label in the sub-mode strip white. The exact-class check skips the ImageButtons
	 * and any TextView subclass.
	 */
	private void resetSubModeButtons() {
		for (int i = 0; i < subModesRelativeLayout.getChildCount(); i++) {
			View v = subModesRelativeLayout.getChildAt(i);
			if (v.getClass() == TextView.class) {
				((TextView) v).setTextColor(Color.WHITE);
			}
		}
	}

	// EVENT LISTENERS
	public class SliderValueChanged implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * Blends only when a drag ends, not on each progress change, so one slide starts at most
		 * one task.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			doBlending(seekBar.getProgress());
		}

	}

	/**
	 * Runs one blend off the UI thread. The pre and post steps run on the UI thread and wrap the
	 * work in a disabled layout and a progress dialog; the bitmap is delivered through
	 * publishProgress, and the String result is null.
	 */
	private class BlendingTask extends AsyncTask<Integer, Bitmap, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables every view so mode, swap, reset and slider input cannot change the fields
			// doInBackground reads.
			enableDisableViewGroup(mainLayout, false);
			progress = ProgressDialog
					.show(context, null, "Please Wait ...");
			isRunning = true;
		}

		@Override
		protected String doInBackground(Integer... params) {
			Log.e("MODE", blendMode + " - " + blendSubMode);
			// Slider progress, 0–10.
			int value = params[0];

			// Picks one Unify routine from blendMode, then blendSubMode. Each branch clears
			// resultImage, copies the routine's bitmap with createBitmap and publishes it; a pair
			// with no matching case publishes nothing and leaves resultImage as it was.
			switch (blendMode) {
			case COCKTAIL: {
				switch (blendSubMode) {
				case NORMAL: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.CocktailNormalBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case SCREEN: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.CocktailScreenBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case SOFTLIGHT: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.CocktailSoftlightBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case OVERLAY: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.CocktailOverlayBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case MULTIPLY: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.CocktailMultiplyBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				default:
					break;
				}
				break;
			}
			case MIX: {
				switch (blendSubMode) {
				case NORMAL: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify.MixNormalBlending(
							image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case SCREEN: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify.MixScreenBlending(
							image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case SOFTLIGHT: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.MixSoftlightBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);

					break;
				}
				case OVERLAY: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify.MixOverlayBlending(
							image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case MULTIPLY: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.MixMultiplyBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				default:
					break;
				}
				break;
			}
			case MIDMIX: {
				switch (blendSubMode) {
				case NORMAL: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.MidmixNormalBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case SCREEN: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.MidmixScreenBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case SOFTLIGHT: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.MidmixSoftlightBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case OVERLAY: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.MidmixOverlayBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case MULTIPLY: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.MidmixMultiplyBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				default:
					break;
				}
				break;
			}
			case BLENDSTRIP: {
				switch (blendSubMode) {
				case NORMAL: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.BlendstripNormalBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case SCREEN: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.BlendstripScreenBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case SOFTLIGHT: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.BlendstripSoftlightBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case OVERLAY: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.BlendstripOverlayBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case MULTIPLY: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.BlendstripMultiplyBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				default:
					break;
				}
				break;
			}
			// BLEND uses its own constant names for tag numbers 1–5, so the five sub-mode buttons
			// map to exclusion, color dodge, hard light, linear and difference.
			case BLEND: {
				switch (blendSubMode) {
				case DIFFERENCE: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.PhotoshopDifferenceBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case COLORDODGE: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.PhotoshopColorDodgeBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case HARDLIGHT: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.PhotoshopHardLightBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case LINEAR: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.PhotoshopLinearBlending(image1, image2, imgWidth,
									imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				case EXCLUSION: {
					resultImage = null;
					resultImage = Bitmap.createBitmap(Unify
							.PhotoshopExclusionBlending(image1, image2,
									imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
			Log.e("BLEND", "progressed");
			// Runs on the UI thread; within the task, this is the only place the result view's
			// image is set.
			imageView3.setImageBitmap(values[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("BLEND", "ended");
			// Re-enables the views and clears the static flag so the next doBlending can start a
			// task.
			enableDisableViewGroup(mainLayout, true);
			progress.dismiss();
			isRunning = false;
		}
	}

	/**
	 * Toggles which original is the base. The base keeps its own size and the other image is
	 * stretched to it, so the pair's size and orgImgWidth and orgImgHeight follow the base; it
	 * then reblends with the current mode and slider value.
	 */
	private void swap() {

		if (!isSwapped) {

			orgImgWidth = originalImage2.getWidth();
			orgImgHeight = originalImage2.getHeight();

			image1 = Bitmap.createScaledBitmap(originalImage2, orgImgWidth,
					orgImgHeight, true);
			image2 = Bitmap.createScaledBitmap(originalImage1,
					image1.getWidth(), image1.getHeight(), true);
			imgWidth = image1.getWidth();
			imgHeight = image1.getHeight();
			isSwapped = true;
		} else {

			orgImgWidth = originalImage1.getWidth();
			orgImgHeight = originalImage1.getHeight();

			image1 = Bitmap.createScaledBitmap(originalImage1, orgImgWidth,
					orgImgHeight, true);
			image2 = Bitmap.createScaledBitmap(originalImage2,
					image1.getWidth(), image1.getHeight(), true);
			imgWidth = image1.getWidth();
			imgHeight = image1.getHeight();
			isSwapped = false;
		}

		doBlending(slider.getProgress());
	}

	/**
	 * Returns to the picking state. It clears both image pairs, the mode, the flags and the
	 * counter, so ModeBtnClicked again requires two new picks, then restores the initial
	 * visibility and placeholders.
	 */
	private void reset() {
		image1 = null;
		image2 = null;
		originalImage1 = null;
		originalImage2 = null;
		imgWidth = 0;
		imgHeight = 0;
		isSwapped = false;
		blendMode = 0;
		blendSubMode = 0;

		imageView1Selected = false;
		imageView2Selected = false;
		imageViewCounter = 0;

		imageView1.setVisibility(View.VISIBLE);
		imageView2.setVisibility(View.VISIBLE);
		imageView3.setVisibility(View.INVISIBLE);
		normalBtn.setVisibility(View.INVISIBLE);
		screenBtn.setVisibility(View.INVISIBLE);
		softLightBtn.setVisibility(View.INVISIBLE);
		overlayBtn.setVisibility(View.INVISIBLE);
		multiplyBtn.setVisibility(View.INVISIBLE);
		normalBtnText.setVisibility(View.INVISIBLE);
		softLightBtnText.setVisibility(View.INVISIBLE);
		screenBtnText.setVisibility(View.INVISIBLE);
		overlayBtnText.setVisibility(View.INVISIBLE);
		multiplyBtnText.setVisibility(View.INVISIBLE);
		slider.setVisibility(View.INVISIBLE);
		shareBtn.setVisibility(View.INVISIBLE);
		swapBtn.setVisibility(View.INVISIBLE);
		resetBtn.setVisibility(View.INVISIBLE);
		settingsBtn.setVisibility(View.VISIBLE);
		instructionBtn.setVisibility(View.VISIBLE);

		imageView1.setImageBitmap(dBmp.DrawableToBitmapOthers(
				R.drawable.photo_box, context));
		imageView2.setImageBitmap(dBmp.DrawableToBitmapOthers(
				R.drawable.photo_box, context));

		resetModeButtons();
		resetSubModeButtons();

		resultImage = null;
		// Clearing both the result view and resultImage makes the share button inert until the
		// next blend.
		imageView3.setImageBitmap(resultImage);

		// Back to the midpoint used at start-up.
		slider.setProgress(5);
	}

	/**
	 * Renders five previews of the current mode at the fixed value 5, on the calling UI thread,
	 * and puts them on the sub-mode buttons. Both images are scaled to 120×95 reference units, and
	 * the labels are reset first so that only BLEND shows its own names; an unmatched mode leaves
	 * the old thumbnails.
	 */
	private void generateThumbails() {
		Log.e("THUMBNAILS", "Enters");
		int w = (int) (120 * scaleX);
		int h = (int) (95 * scaleY);
		Bitmap thumbImg1 = Bitmap.createScaledBitmap(image1, w, h, true);
		Bitmap thumbImg2 = Bitmap.createScaledBitmap(image2, w, h, true);

		normalBtnText.setText("NORMAL");
		softLightBtnText.setText("SOFTLIGHT");
		screenBtnText.setText("SCREEN");
		overlayBtnText.setText("OVERLAY");
		multiplyBtnText.setText("MULTIPLY");

		Bitmap thumb;

		switch (blendMode) {
		// The previews follow the tag mapping: the NORMAL-tagged button gets exclusion, SOFTLIGHT
		// gets dodge, SCREEN gets hard light, OVERLAY gets linear and MULTIPLY gets difference.
		case BLEND: {
			thumb = Bitmap.createBitmap(Unify.PhotoshopExclusionBlending(
					thumbImg1, thumbImg2, w, h, 5));
			normalBtn.setImageBitmap(thumb);
			normalBtnText.setText("DEFAULT");

			thumb = Bitmap.createBitmap(Unify.PhotoshopColorDodgeBlending(
					thumbImg1, thumbImg2, w, h, 5));
			softLightBtn.setImageBitmap(thumb);
			softLightBtnText.setText("DODGE");

			thumb = Bitmap.createBitmap(Unify.PhotoshopHardLightBlending(
					thumbImg1, thumbImg2, w, h, 5));
			screenBtn.setImageBitmap(thumb);
			screenBtnText.setText("HARD");

			thumb = Bitmap.createBitmap(Unify.PhotoshopLinearBlending(
					thumbImg1, thumbImg2, w, h, 5));
			overlayBtn.setImageBitmap(thumb);
			overlayBtnText.setText("LINEAR");

			thumb = Bitmap.createBitmap(Unify.PhotoshopDifferenceBlending(
					thumbImg1, thumbImg2, w, h, 5));
			multiplyBtn.setImageBitmap(thumb);
			multiplyBtnText.setText("DIFFER");
			break;
		}
		case BLENDSTRIP: {
			thumb = Bitmap.createBitmap(Unify.BlendstripNormalBlending(
					thumbImg1, thumbImg2, w, h, 5));
			normalBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.BlendstripSoftlightBlending(
					thumbImg1, thumbImg2, w, h, 5));
			softLightBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.BlendstripScreenBlending(
					thumbImg1, thumbImg2, w, h, 5));
			screenBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.BlendstripOverlayBlending(
					thumbImg1, thumbImg2, w, h, 5));
			overlayBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.BlendstripMultiplyBlending(
					thumbImg1, thumbImg2, w, h, 5));
			multiplyBtn.setImageBitmap(thumb);
			break;
		}
		case COCKTAIL: {
			Log.e("THUMBNAILS", "Cocktails");
			thumb = Bitmap.createBitmap(Unify.CocktailNormalBlending(thumbImg1,
					thumbImg2, w, h, 5));
			normalBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.CocktailSoftlightBlending(
					thumbImg1, thumbImg2, w, h, 5));
			softLightBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.CocktailScreenBlending(thumbImg1,
					thumbImg2, w, h, 5));
			screenBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.CocktailOverlayBlending(
					thumbImg1, thumbImg2, w, h, 5));
			overlayBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.CocktailMultiplyBlending(
					thumbImg1, thumbImg2, w, h, 5));
			multiplyBtn.setImageBitmap(thumb);
			break;
		}
		case MIX: {
			thumb = Bitmap.createBitmap(Unify.MixNormalBlending(thumbImg1,
					thumbImg2, w, h, 5));
			normalBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.MixSoftlightBlending(thumbImg1,
					thumbImg2, w, h, 5));
			softLightBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.MixScreenBlending(thumbImg1,
					thumbImg2, w, h, 5));
			screenBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.MixOverlayBlending(thumbImg1,
					thumbImg2, w, h, 5));
			overlayBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.MixMultiplyBlending(thumbImg1,
					thumbImg2, w, h, 5));
			multiplyBtn.setImageBitmap(thumb);
			break;
		}
		case MIDMIX: {
			thumb = Bitmap.createBitmap(Unify.MidmixNormalBlending(thumbImg1,
					thumbImg2, w, h, 5));
			normalBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.MidmixSoftlightBlending(
					thumbImg1, thumbImg2, w, h, 5));
			softLightBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.MidmixScreenBlending(thumbImg1,
					thumbImg2, w, h, 5));
			screenBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.MidmixOverlayBlending(thumbImg1,
					thumbImg2, w, h, 5));
			overlayBtn.setImageBitmap(thumb);

			thumb = Bitmap.createBitmap(Unify.MidmixMultiplyBlending(
					thumbImg1, thumbImg2, w, h, 5));
			multiplyBtn.setImageBitmap(thumb);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Every blend starts here. Thumbnails are refreshed on the UI thread even when a task is
	 * already running, and a BlendingTask starts only if none is.
	 */
	private void doBlending(int value) {
		generateThumbails();
		Log.e("Thread", isRunning + "");
		if (isRunning == false) {
			new BlendingTask().execute(value);
		}
	}

	/**
	 * Walks the tree depth-first: each child is enabled or disabled, and any child that is itself
	 * a ViewGroup is walked in turn. The root's own enabled state is not changed.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup,
			boolean enabled) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			view.setEnabled(enabled);
			if (view instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) view, enabled);
			}
		}
	}
}
