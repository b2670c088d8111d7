/*
 * Lets the user combine two photos passed in the starting intent: pick one of five mode families
 * and one of five sub-modes, set the strength with a slider, then mask, swap, share, save or send
 * the result on to FilterActivity. initialize decodes both photos, gives them one common size and
 * clicks the starting mode button in code. Each later mode, sub-mode, slider, swap or mask change
 * ends in doBlending. doBlending starts GenerateThumbnail to redraw the five sub-mode previews
 * and, unless the static isRunning flag is set, BlendingTask to compute the full-size result on a
 * background thread. Both tasks read the shared fields image1, image2, blendMode, blendSubMode,
 * imgWidth and imgHeight, and BlendingTask stores its output in blendedImage for the share, save
 * and done handlers.
 */
package com.brinodex.instafusion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.instafusion.helpers.Unify;
import com.brinodex.instafusion.helper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BlendActivity extends Activity
{
	String TAG = "Instafusion - BlendActivity";
	Context context;
	/**
	 * Shown by BlendingTask.onPreExecute while a blend runs; onPostExecute dismisses it only if it
	 * is still showing.
	 */
	ProgressDialog progress;

	private ImageView resultView;

	/**
	 * The two working photos. After initialize, and after each swap or mask result, both have the
	 * same size, held in imgWidth and imgHeight, and every blend call receives that one size for
	 * both images.
	 */
	private Bitmap image1 = null;
	private Bitmap image2 = null;

	/**
	 * blendMode holds the view id of the chosen mode button and blendSubMode the id of the chosen
	 * sub-mode button. Both tasks switch on these ids directly, so an id outside their cases
	 * produces no image.
	 */
	private int blendMode;
	private int blendSubMode;
	private int imgWidth;
	private int imgHeight;

	/**
	 * Last full-size result, written only in BlendingTask.onProgressUpdate on the UI thread; it
	 * stays null until the first blend finishes.
	 */
	private Bitmap blendedImage = null;

	private LinearLayout mainLayout;
	private LinearLayout subModesLayout;
	private LinearLayout modesLayout;

	
	private ImageButton subModeBtn1;
	private ImageButton subModeBtn2;
	private ImageButton subModeBtn3;
	private ImageButton subModeBtn4;
	private ImageButton subModeBtn5;
	
	private TextView subModeBtnText1;
	private TextView subModeBtnText2;
	private TextView subModeBtnText3;
	private TextView subModeBtnText4;
	private TextView subModeBtnText5;
	
	/**
	 * Blend strength; its progress is passed unchanged as the value argument of the blend
	 * functions, and onModesBtn resets it to 5.
	 */
	private SeekBar slider;

	// masking
	private final int INTENT_MASKING = 2;

	// Thumbnail
	private int thumbWidth;
	/**
	 * With thumbWidth above, the preview size for the sub-mode buttons, computed in onCreate from
	 * the screen scale factors.
	 */
	private int thumbHeight;
	
	/**
	 * False while image1 holds the intent's first photo. Each onSwapBtn toggles it, and onDoneBtn
	 * reads it to pick the matching high-quality string and orientation.
	 */
	private boolean isSwapped = false;

	/**
	 * Decoded sizes of the two photos before any rescaling. onSwapBtn rescales both images to dim2
	 * after an odd number of swaps and back to dim1 after an even number.
	 */
	private Dimension dim1;
	private Dimension dim2;

	/**
	 * Orientations and high-quality image strings copied from the intent. They are never swapped
	 * in place, so onDoneBtn chooses between them with isSwapped.
	 */
	private int hqOrientation1, hqOrientation2;
	private String hqImage1, hqImage2;

	private boolean didGoToFilter = false;
	
	// static variable to check if a thread is currently running
	public static boolean isRunning = false;

	/**
	 * Screen size in pixels and its ratio to a 480 by 800 reference layout; the thumbnail sizes
	 * are scaled from that reference.
	 */
	int height;
	int width;
	float scaleX;
	float scaleY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		// On a 720 by 1280 screen, scaleX is 1.5 and scaleY is 1.6, so the thumbnails below become
		// 142 by 240 pixels once the int cast truncates 142.5.
		scaleX = width/480.0f;
		scaleY = height/800.0f;
		
		context = this;
		setContentView(R.layout.activity_blend);
		
		Utils.forceShowActionBarOverflowMenu(context);

		thumbWidth = (int) (95 * scaleX);
		thumbHeight = (int) (150 * scaleY);	

		// initialize must run after setContentView because it looks up views, and before recodeUI,
		// which reads subModesLayout as set there.
		initialize();
		
		recodeUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.blend, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every item, matched or not, is reported as handled because true is returned after the
		// switch.
		switch ((item.getItemId()))
		{
		case R.id.menu_settings:
			showSettings();
			break;
		case R.id.menu_mask:
			onMaskBtn();
			break;
		case R.id.menu_gotoMenu:
			showMainScreen();
			break;
		case R.id.menu_like_fb:
			showFacebook();
			break;
		case R.id.menu_rate:
			showPlayStore();
			break;
		case R.id.menu_how_to:
			showYoutube();
			break;
		// Share and save both pass blendedImage, which stays null until the first blend has
		// finished.
		case R.id.menu_share:
			showShare(blendedImage);
			break;
		case R.id.menu_gallery:
			showGallery(blendedImage);
			break;
		}

		return true;
	}

	private void showSettings()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing SettingsActivity in this task to the front
		// and drops the activities above it, instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void showFacebook()
	{
		// The app's own URI scheme is tried first; when no activity handles it, startActivity
		// throws ActivityNotFoundException and the web page is opened in the browser instead.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "000000000000000"));

		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// no Facebook app installed, open the page in the browser instead
			Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
			startActivity(intent1);
		}
	}

	private void showYoutube()
	{
		Intent intent = null;

		try
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/ExampleChannel"));
		}
		catch (Exception e)
		{
			Toast.makeText(context, "Couldn't Launch Youtube", Toast.LENGTH_SHORT).show();
		}
		finally
		{
			startActivity(intent);
		}
	}

	public void showPlayStore()
	{
		// The store link is built from this app's own package name; if no app can take the market
		// URI, a toast is shown instead.
		String applicationPackageName = context.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + applicationPackageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(goToMarket);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(context, "Couldn't Launch the play store", Toast.LENGTH_SHORT).show();
		}
	}

	private void showMainScreen()
	{
		// Asks first because leaving discards the blend. Yes clears back to HomeActivity and
		// finishes this activity; No only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Back to MainMenu");
		builder.setMessage("All effects will be lost. Continue?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				Intent intent = new Intent(context, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

		return;
	}

	private void showShare(Bitmap image)
	{
		try
		{
			// Share copies go into a dot-prefixed folder and, unlike showGallery, are not passed
			// to Utils.scanPhoto. The file name carries the current time in milliseconds so
			// repeated shares get distinct files.
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.InstaFusion");
			dir.mkdirs();
			if (!dir.exists())
				dir.mkdir();

			String filename = "InstaFusion" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			File file = new File(dir, filename);

			Utils.saveJpeg(image, file);
			Intent shareCaptionIntent = new Intent(Intent.ACTION_SEND);

			shareCaptionIntent.setType("image/*");
			// The receiving app reads the JPEG through a file URI for the file just written.
			shareCaptionIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(shareCaptionIntent);
		}
		catch (Exception e)
		{
			// Any exception from creating the folder, saving the file or starting the share ends
			// in this low-memory toast.
			e.printStackTrace();
			Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_LONG).show();
		}
	}

	private void showGallery(Bitmap image)
	{
		try
		{
			// Saved copies go to a folder without the dot prefix, and the saved path is handed to
			// Utils.scanPhoto; any exception, whatever its cause, ends in the low-memory toast.
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaFusion");
			dir.mkdirs();
			if (!dir.exists())
				dir.mkdir();

			String filename = "InstaFusion" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			File file = new File(dir, filename);

			Utils.saveJpeg(image, file);

			Utils.scanPhoto(file.toString(), context);

			Toast.makeText(context, "Image Saved!", Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The back key does not finish at once; it opens the same reset dialog as the refresh
		// button.
		resetActivity("Are You Sure You Want to Reset?");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Only a successful return from the masking request is used; any other result leaves
			// both images and the shown result unchanged.
			if (requestCode == INTENT_MASKING && resultCode == Activity.RESULT_OK)
			{
				// MaskActivity writes the masked photo back into the shared image it came from
				image1 = Bitmap.createScaledBitmap(MainActivity.resizedImage1, imgWidth, imgHeight, true);
				image2 = Bitmap.createScaledBitmap(MainActivity.resizedImage2, imgWidth, imgHeight, true);

				// Both images were rescaled above to the current imgWidth by imgHeight, so the
				// blend again gets equal sizes; the result is then recomputed at the current
				// slider value.
				doBlending(slider.getProgress());
			}
		}
		catch (Exception e)
		{
			// Any exception here, such as a failed rescale, is reported with a toast and no new
			// blend is started.
			e.printStackTrace();
			Toast.makeText(context, "Masking Failed! Please try again", Toast.LENGTH_SHORT).show();
		}
	}

	private void initialize()
	{
		Intent intent = getIntent();
		
		// Missing extras fall back to 0 for the orientations, null for the high-quality strings
		// and the see-through button id for the mode.
		hqOrientation1 = intent.getIntExtra("orientation1", 0);
		hqOrientation2 = intent.getIntExtra("orientation2", 0);
		
		hqImage1 = intent.getStringExtra("hqImage1");
		hqImage2 = intent.getStringExtra("hqImage2");

		int selectBtn = intent.getIntExtra("modeSelected", R.id.see_through_btn);

		// Both photos arrive as encoded byte arrays. A missing extra gives a null array and an
		// exception on bytes.length, so the caller has to supply both image1 and image2.
		byte[] bytes = getIntent().getByteArrayExtra("image1");
		image1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		bytes = getIntent().getByteArrayExtra("image2");
		image2 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		// Sizes are recorded before rescaling so that onSwapBtn can later restore either photo's
		// own size.
		dim1 = new Dimension(image1.getWidth(), image1.getHeight());
		dim2 = new Dimension(image2.getWidth(), image2.getHeight());

		// scaling the images to same width and height
		image1 = Bitmap.createScaledBitmap(image1, image1.getWidth(), image1.getHeight(), true);

		// image2 takes image1's size. For example, a 1024 by 768 first photo and a 640 by 480
		// second photo leave both at 1024 by 768.
		image2 = Bitmap.createScaledBitmap(image2, image1.getWidth(), image1.getHeight(), true);

		// layouts and result view
		mainLayout = (LinearLayout) findViewById(R.id.blend_main_layout);
		subModesLayout = (LinearLayout) findViewById(R.id.blend_sub_modes_layout);
		modesLayout = (LinearLayout) findViewById(R.id.blend_modes_layout);
		resultView = (ImageView) findViewById(R.id.imageView3);

		// sub mode buttons
		subModeBtn1 = (ImageButton) findViewById(R.id.normal_btn);
		subModeBtn2 = (ImageButton) findViewById(R.id.softlight_btn);
		subModeBtn3 = (ImageButton) findViewById(R.id.screen_btn);
		subModeBtn4 = (ImageButton) findViewById(R.id.overlay_btn);
		subModeBtn5 = (ImageButton) findViewById(R.id.multiply_btn);
		
		// Each sub-mode button gets its own TintThumbnail, which darkens the preview background
		// while the button is pressed.
		subModeBtn1.setOnTouchListener(new TintThumbnail());
		subModeBtn2.setOnTouchListener(new TintThumbnail());
		subModeBtn3.setOnTouchListener(new TintThumbnail());
		subModeBtn4.setOnTouchListener(new TintThumbnail());
		subModeBtn5.setOnTouchListener(new TintThumbnail());
		
		subModeBtnText1 = (TextView) findViewById(R.id.normal_text);
		subModeBtnText2 = (TextView) findViewById(R.id.softlight_text);
		subModeBtnText3 = (TextView) findViewById(R.id.screen_text);
		subModeBtnText4 = (TextView) findViewById(R.id.overlay_text);
		subModeBtnText5 = (TextView) findViewById(R.id.multiply_text);

		// initializing the seekbar
		slider = (SeekBar) findViewById(R.id.blend_slider);
		// Only releasing the slider starts a new blend; see SliderValueChanged.
		slider.setOnSeekBarChangeListener(new SliderValueChanged());

		// setting the image height and width
		imgWidth = image1.getWidth();
		imgHeight = image1.getHeight();

		// setting the blending modes
		blendMode = selectBtn;
		// The sub-mode starts at the normal button, the first of the five slots.
		blendSubMode = R.id.normal_btn;


		// The mode button is found by the id from the intent and clicked in code; performClick
		// runs that button's click handler as a tap would. The id must belong to a Button in this
		// layout, or the cast or the call fails.
		Button modeButton = (Button) findViewById(blendMode);
		modeButton.performClick();
	}
	
	/**
	 * Fits the sub-mode strip to the current screen. Each ImageButton inside a RelativeLayout
	 * child gets thumbWidth by thumbHeight, and each TextView label gets thumbWidth, a dark grey
	 * background and 12sp text. Only the direct RelativeLayout children and their own direct
	 * children are visited.
	 */
	private void recodeUI()
	{
		// sub modes layout
		FrameLayout.LayoutParams subModesParams = (FrameLayout.LayoutParams) subModesLayout.getLayoutParams();
		subModesParams.height = thumbWidth;
		subModesLayout.setLayoutParams(subModesParams);

		for (int i = 0; i < subModesLayout.getChildCount(); i++)
		{
			View v = subModesLayout.getChildAt(i);
			if (v instanceof RelativeLayout)
			{
				RelativeLayout rl = (RelativeLayout) v;
				for (int j = 0; j < rl.getChildCount(); j++)
				{
					View v2 = rl.getChildAt(j);
					if (v2 instanceof ImageButton)
					{
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v2.getLayoutParams();
						lp.width = thumbWidth;
						lp.height = thumbHeight;
						v2.setLayoutParams(lp);
					}
					else
					{
						if (v2 instanceof TextView)
						{
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v2.getLayoutParams();
							lp.width = thumbWidth;
							v2.setLayoutParams(lp);
							((TextView) v2).setBackgroundColor(Color.DKGRAY);
							((TextView) v2).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles a tap on a mode button. It records the button's id as blendMode, resets the sub-mode
	 * to normal with a green label, sets the slider to 5 and starts a blend. It then highlights
	 * the tapped button and relabels the five sub-mode slots.
	 */
	public void onModesBtn(View v)
	{
		blendMode = v.getId();
		blendSubMode = R.id.normal_btn;
		resetSubModeButtons();
		subModeBtnText1.setTextColor(Color.GREEN);
		slider.setProgress(5);

		// The blend starts before the labels change; the tasks read blendMode when they run, so
		// the new mode is already in effect.
		doBlending(slider.getProgress());

		resetModeButtons();
		// The highlight is set after resetModeButtons, so the tapped button keeps it while every
		// other button goes back to btn_selector.
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.blend_mode_tap_color));

		// if the blend button is clicked
		if (blendMode == R.id.blend_btn)
		{
			// For blend_btn the slots show a second set of labels, matching the different
			// functions both tasks call for that mode; every other mode shares one label set.
			subModeBtnText1.setText(getResources().getString(R.string.photoshop_button_1));
			subModeBtnText2.setText(getResources().getString(R.string.photoshop_button_2));
			subModeBtnText3.setText(getResources().getString(R.string.photoshop_button_3));
			subModeBtnText4.setText(getResources().getString(R.string.photoshop_button_4));
			subModeBtnText5.setText(getResources().getString(R.string.photoshop_button_5));
		}
		else
		{
			subModeBtnText1.setText(getResources().getString(R.string.sub_button_1));
			subModeBtnText2.setText(getResources().getString(R.string.sub_button_2));
			subModeBtnText3.setText(getResources().getString(R.string.sub_button_3));
			subModeBtnText4.setText(getResources().getString(R.string.sub_button_4));
			subModeBtnText5.setText(getResources().getString(R.string.sub_button_5));
		}
	}

	/**
	 * Stores the tapped sub-mode id and reblends at the current slider value. It then turns all
	 * labels white and the matching one green; an id outside the five cases leaves every label
	 * white.
	 */
	public void onSubModesBtn(View v)
	{
		blendSubMode = v.getId();
		doBlending(slider.getProgress());
		resetSubModeButtons();
		
		switch (blendSubMode)
		{
		case R.id.normal_btn:
			subModeBtnText1.setTextColor(Color.GREEN);
			break;
		case R.id.softlight_btn:
			subModeBtnText2.setTextColor(Color.GREEN);
			break;
		case R.id.screen_btn:
			subModeBtnText3.setTextColor(Color.GREEN);
			break;
		case R.id.overlay_btn:
			subModeBtnText4.setTextColor(Color.GREEN);
			break;
		case R.id.multiply_btn:
			subModeBtnText5.setTextColor(Color.GREEN);
			break;
		}

		return;
	}

	/**
	 * Turns white every TextView that is a direct child of a RelativeLayout inside the strip.
	 * ImageButtons are not TextViews, so they are skipped.
	 */
	private void resetSubModeButtons()
	{
		for (int i = 0; i < subModesLayout.getChildCount(); i++)
		{
			View v = subModesLayout.getChildAt(i);
			if (v instanceof RelativeLayout)
			{
				RelativeLayout rl = (RelativeLayout) v;
				for (int j = 0; j < rl.getChildCount(); j++)
				{
					View v1 = rl.getChildAt(j);
					if (v1 instanceof TextView)
					{
						((TextView) v1).setTextColor(Color.WHITE);
					}
				}
			}
		}

		return;
	}

	/**
	 * Gives each Button one level inside the LinearLayout children of modesLayout the default
	 * selector background, which removes the highlight set in onModesBtn.
	 */
	private void resetModeButtons()
	{
		for (int i = 0; i < modesLayout.getChildCount(); i++)
		{
			View v = modesLayout.getChildAt(i);
			if (v instanceof LinearLayout)
			{
				LinearLayout ll = (LinearLayout) v;
				for (int j = 0; j < ll.getChildCount(); j++)
				{
					View v1 = ll.getChildAt(j);
					if (v1 instanceof Button)
					{
						v1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
					}
				}
			}
		}

		return;
	}

	/**
	 * Opens the same reset dialog as the back key.
	 */
	public void onRefreshBtn(View v)
	{
		resetActivity("Are You Sure You Want to Reset?");
	}

	/**
	 * Swaps the two images and gives both the size of the photo that is now first. Example: with a
	 * 1024 by 768 first photo and a 640 by 480 second, the first swap leaves both at 640 by 480,
	 * and swapping back restores 1024 by 768.
	 */
	public void onSwapBtn(View v)
	{
		if (!isSwapped)
		{
			Bitmap temp = image1;
			image1 = image2;
			image2 = temp;
			image1 = Bitmap.createScaledBitmap(image1, dim2.width, dim2.height, true);
			image2 = Bitmap.createScaledBitmap(image2, dim2.width, dim2.height, true);

		}
		else
		{
			Bitmap temp = image1;
			image1 = image2;
			image2 = temp;

			image1 = Bitmap.createScaledBitmap(image1, dim1.width, dim1.height, true);
			image2 = Bitmap.createScaledBitmap(image2, dim1.width, dim1.height, true);

		}

		// The flag is toggled after rescaling, so it always tells which photo's size the images
		// now have.
		isSwapped = isSwapped ? false : true;

		// imgWidth and imgHeight follow the new size, so the next blend and onDoneBtn use it.
		imgWidth = image1.getWidth();
		imgHeight = image1.getHeight();

		doBlending(slider.getProgress());
	}

	public void onMaskBtn()
	{
		// The current images are handed to MaskActivity through MainActivity's static fields;
		// onActivityResult reads them back under request code INTENT_MASKING.
		Intent intent = new Intent(context, MaskActivity.class);

		// MaskActivity reads and writes the photos as MainActivity's shared images
		MainActivity.resizedImage1 = image1;
		MainActivity.resizedImage2 = image2;

		startActivityForResult(intent, INTENT_MASKING);
	}

	public void onDoneBtn(View v)
	{
		// Sends the current result to FilterActivity as a JPEG byte array, along with its size and
		// one high-quality string and orientation. blendedImage must be non-null, so a blend has
		// to have finished first.
		Intent intent = new Intent(context, FilterActivity.class);

		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		// Quality 100 is the top JPEG quality setting, so the least detail is lost before
		// filtering.
		blendedImage.compress(Bitmap.CompressFormat.JPEG, 100, bs);
		byte[] b = bs.toByteArray();

		// the fields keep the photos as they came; after a swap the second one is shown first
		String hqImage = hqImage1;
		int hqOrientation = hqOrientation1;
		if (isSwapped)
		{
			hqImage = hqImage2;
			hqOrientation = hqOrientation2;
		}
		
		intent.putExtra("BlendedBitmap", b);
		// OrgWidth and OrgHeight are the working size, which after a swap is the second photo's
		// decoded size.
		intent.putExtra("OrgWidth", imgWidth);
		intent.putExtra("OrgHeight", imgHeight);

		intent.putExtra("HQImage1", hqImage);
		intent.putExtra("HQOrientation1", hqOrientation);
		
		intent.putExtra("from", "blend");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		didGoToFilter = true;
		startActivity(intent);
	}

	/**
	 * Confirms a full reset. Yes opens FetchPhotoActivity with from set to blend2, clears the
	 * activities above it and finishes this one; No only closes the dialog.
	 */
	private void resetActivity(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit");
		builder.setMessage(msg);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				Intent intent = new Intent(BlendActivity.this, FetchPhotoActivity.class);
				intent.putExtra("from", "blend2");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				BlendActivity.this.finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

		return;
	}

	// do the blending on the current values of the seekbar and get the final
	// image in the next step
	private void doBlending(int value)
	{
		// generating thumbnails
		new GenerateThumbnail().execute("");

		// block if another thread is already running
		if (!isRunning)
		{
			// GenerateThumbnail starts on every call, even while a full blend runs. Only
			// BlendingTask is skipped when isRunning is set, and that request's slider value is
			// dropped rather than queued.
			new BlendingTask().execute(value);
		}
	}

	/*
	 * Private Classes
	 */
	@SuppressWarnings("deprecation")
	private class BlendingTask extends AsyncTask<Integer, Bitmap, String>
	{
		/**
		 * Runs on the UI thread before the background work. It disables every view under
		 * mainLayout so no other blend can be requested, shows the dialog and sets isRunning for
		 * doBlending to test.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			enableDisableViewGroup(mainLayout, false);

			progress = ProgressDialog.show(context, null, "Processing ...");
			isRunning = true;
		}

		/**
		 * Runs off the UI thread and reads the images, size and mode ids as they are at that
		 * moment. The outer switch picks the Unify function family by mode and the inner switch
		 * picks the variant by sub-mode. For blend_btn the five slots map in order to Exclusion,
		 * ColorDodge, HardLight, Linear and Difference.
		 */
		protected String doInBackground(Integer... values)
		{
			// value is the slider progress when doBlending was called, for example 5 right after a
			// mode change.
			int value = values[0];
			Bitmap resultImage;

			switch (blendMode)
			{
			case R.id.see_through_btn:
				switch (blendSubMode)
				{
				case R.id.normal_btn:
					resultImage = Bitmap.createBitmap(Unify.CocktailNormalBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.softlight_btn:
					resultImage = Bitmap.createBitmap(Unify.CocktailSoftlightBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.screen_btn:
					resultImage = Bitmap.createBitmap(Unify.CocktailScreenBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.overlay_btn:
					resultImage = Bitmap.createBitmap(Unify.CocktailOverlayBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.multiply_btn:
					resultImage = Bitmap.createBitmap(Unify.CocktailMultiplyBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				break;

			case R.id.unistrip_btn:
				switch (blendSubMode)
				{
				case R.id.normal_btn:
					resultImage = Bitmap.createBitmap(Unify.BlendstripNormalBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.softlight_btn:
					resultImage = Bitmap.createBitmap(Unify.BlendstripSoftlightBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.screen_btn:
					resultImage = Bitmap.createBitmap(Unify.BlendstripScreenBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.overlay_btn:
					resultImage = Bitmap.createBitmap(Unify.BlendstripOverlayBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.multiply_btn:
					resultImage = Bitmap.createBitmap(Unify.BlendstripMultiplyBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				break;

			case R.id.light_mex_btn:
				switch (blendSubMode)
				{
				case R.id.normal_btn:
					resultImage = Bitmap.createBitmap(Unify.MixNormalBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.softlight_btn:
					resultImage = Bitmap.createBitmap(Unify.MixSoftlightBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.screen_btn:
					resultImage = Bitmap.createBitmap(Unify.MixScreenBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.overlay_btn:
					resultImage = Bitmap.createBitmap(Unify.MixOverlayBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.multiply_btn:
					resultImage = Bitmap.createBitmap(Unify.MixMultiplyBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				break;

			case R.id.radial_btn:
				switch (blendSubMode)
				{
				case R.id.normal_btn:
					resultImage = Bitmap.createBitmap(Unify.MidmixNormalBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.softlight_btn:
					resultImage = Bitmap.createBitmap(Unify.MidmixSoftlightBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.screen_btn:
					resultImage = Bitmap.createBitmap(Unify.MidmixScreenBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.overlay_btn:
					resultImage = Bitmap.createBitmap(Unify.MidmixOverlayBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.multiply_btn:
					resultImage = Bitmap.createBitmap(Unify.MidmixMultiplyBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				break;

			case R.id.blend_btn:
				switch (blendSubMode)
				{
				case R.id.normal_btn:
					resultImage = Bitmap.createBitmap(Unify.PhotoshopExclusionBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.softlight_btn:
					resultImage = Bitmap.createBitmap(Unify.PhotoshopColorDodgeBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.screen_btn:
					resultImage = Bitmap.createBitmap(Unify.PhotoshopHardLightBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.overlay_btn:
					resultImage = Bitmap.createBitmap(Unify.PhotoshopLinearBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;

				case R.id.multiply_btn:
					resultImage = Bitmap.createBitmap(Unify.PhotoshopDifferenceBlending(image1, image2, imgWidth, imgHeight, value));
					publishProgress(resultImage);
					break;
				}
				break;
			}

			// The String result is unused; the image is delivered only through publishProgress,
			// and nothing is published when either id matches no case.
			return null;
		}

		@SuppressWarnings("deprecation")
		protected void onProgressUpdate(Bitmap... results)
		{
			// This runs on the UI thread, so blendedImage is written on the same thread as the
			// share, save and done handlers that read it.
			blendedImage = results[0];
			resultView.setImageBitmap(results[0]);
		}

		/**
		 * Dismisses the dialog, clears isRunning and re-enables the controls, so the next slider
		 * release or tap can start a blend.
		 */
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (progress != null && progress.isShowing())
				progress.dismiss();

			isRunning = false;
			enableDisableViewGroup(mainLayout, true);
		}
	}

	/**
	 * Builds the five sub-mode previews for the current mode. Both images are shrunk to thumbWidth
	 * by thumbHeight, each variant is blended at a fixed strength, and each result is published
	 * with its slot number 1 to 5. It shows no dialog and does not touch isRunning.
	 */
	private class GenerateThumbnail extends AsyncTask<String, Progress, String>
	{
		Bitmap thumb;
		Bitmap thumbImg1;
		Bitmap thumbImg2;
		
		@Override
		protected String doInBackground(String... params)
		{
			// Thumbnails are scaled from the current full-size images, so after a swap or mask
			// they show the new pictures.
			thumbImg1 = Bitmap.createScaledBitmap(image1, thumbWidth, thumbHeight, true);
			thumbImg2 = Bitmap.createScaledBitmap(image2, thumbWidth, thumbHeight, true);

			// Fixed preview strength, the same value onModesBtn puts on the slider, so a fresh
			// normal-slot preview uses the same strength as the first full blend.
			int defaultBlendingValue = 5;			
			
			switch (blendMode)
			{
			case R.id.see_through_btn:
				// normal
				thumb = Bitmap.createBitmap(Unify.CocktailNormalBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(1, thumb));

				// softlight
				thumb = Bitmap.createBitmap(Unify.CocktailSoftlightBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(2, thumb));

				// screen
				thumb = Bitmap.createBitmap(Unify.CocktailScreenBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(3, thumb));

				// overlay
				thumb = Bitmap.createBitmap(Unify.CocktailOverlayBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(4, thumb));

				// multiply
				thumb = Bitmap.createBitmap(Unify.CocktailMultiplyBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(5, thumb));
				break;

			case R.id.unistrip_btn:
				// normal
				thumb = Bitmap.createBitmap(Unify.BlendstripNormalBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(1, thumb));

				// softlight
				thumb = Bitmap.createBitmap(Unify.BlendstripSoftlightBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(2, thumb));

				// screen
				thumb = Bitmap.createBitmap(Unify.BlendstripScreenBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(3, thumb));

				// overlay
				thumb = Bitmap.createBitmap(Unify.BlendstripOverlayBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(4, thumb));

				// multiply
				thumb = Bitmap.createBitmap(Unify.BlendstripMultiplyBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(5, thumb));
				
				break;

			case R.id.light_mex_btn:
				// normal
				thumb = Bitmap.createBitmap(Unify.MixNormalBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(1, thumb));

				// softlight
				thumb = Bitmap.createBitmap(Unify.MixSoftlightBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(2, thumb));

				// screen
				thumb = Bitmap.createBitmap(Unify.MixScreenBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(3, thumb));

				// overlay
				thumb = Bitmap.createBitmap(Unify.MixOverlayBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(4, thumb));

				// multiply
				thumb = Bitmap.createBitmap(Unify.MixMultiplyBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(5, thumb));
				
				break;

			case R.id.radial_btn:
				// normal
				thumb = Bitmap.createBitmap(Unify.MidmixNormalBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(1, thumb));

				// softlight
				thumb = Bitmap.createBitmap(Unify.MidmixSoftlightBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(2, thumb));

				// screen
				thumb = Bitmap.createBitmap(Unify.MidmixScreenBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(3, thumb));

				// overlay
				thumb = Bitmap.createBitmap(Unify.MidmixOverlayBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(4, thumb));

				// multiply
				thumb = Bitmap.createBitmap(Unify.MidmixMultiplyBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(5, thumb));
				
				
				break;

			case R.id.blend_btn:
				// exclusion
				thumb = Bitmap.createBitmap(Unify.PhotoshopExclusionBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(1, thumb));

				// color dodge
				thumb = Bitmap.createBitmap(Unify.PhotoshopColorDodgeBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(2, thumb));

				// hard light
				thumb = Bitmap.createBitmap(Unify.PhotoshopHardLightBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(3, thumb));

				// linear
				thumb = Bitmap.createBitmap(Unify.PhotoshopLinearBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(4, thumb));

				// difference
				thumb = Bitmap.createBitmap(Unify.PhotoshopDifferenceBlending(thumbImg1, thumbImg2, thumbWidth, thumbHeight, defaultBlendingValue));
				publishProgress(new Progress(5, thumb));

				break;
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onProgressUpdate(Progress... progress)
		{
			// Slots 1 to 5 map to subModeBtn1 through subModeBtn5. The preview replaces the button
			// background, which TintThumbnail then tints on press.
			switch (progress[0].value)
			{
			case 1:
				subModeBtn1.setBackgroundDrawable(new BitmapDrawable(getResources(), progress[0].thumb));
				break;

			case 2:
				subModeBtn2.setBackgroundDrawable(new BitmapDrawable(getResources(), progress[0].thumb));
				break;

			case 3:
				subModeBtn3.setBackgroundDrawable(new BitmapDrawable(getResources(), progress[0].thumb));
				break;

			case 4:
				subModeBtn4.setBackgroundDrawable(new BitmapDrawable(getResources(), progress[0].thumb));
				break;

			case 5:
				subModeBtn5.setBackgroundDrawable(new BitmapDrawable(getResources(), progress[0].thumb));
				break;
			}

			return;
		}
	}

	/**
	 * Sets enabled on every descendant of viewGroup by depth-first recursion; the group itself is
	 * left unchanged.
	 */
	public void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled)
	{
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
		    View view = viewGroup.getChildAt(i);
		    view.setEnabled(enabled);
		    if (view instanceof ViewGroup) {
		        enableDisableViewGroup((ViewGroup) view, enabled);
		    }
		}
	}
	
	/*
	 * Classes - Listener
	 */
	public class SliderValueChanged implements SeekBar.OnSeekBarChangeListener
	{
		/**
		 * Dragging does nothing here; only onStopTrackingTouch reblends, so one blend runs per
		 * release rather than one per slider step.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			return;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			return;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			doBlending(seekBar.getProgress());
			return;
		}
	}

	/**
	 * Pairs a preview bitmap with its sub-mode slot number, 1 to 5, for
	 * GenerateThumbnail.onProgressUpdate.
	 */
	public class Progress
	{
		public final Bitmap thumb;
		public final int value;

		public Progress(int value, Bitmap _thumb)
		{
			thumb = _thumb;
			this.value = value;
		}
	}

	/**
	 * Immutable width and height pair used to remember each photo's decoded size.
	 */
	public class Dimension
	{
		public final int width;
		public final int height;

		public Dimension(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Darkens a button's background with a grey multiply filter on press and removes it on release
	 * or cancel; buttons without a background are left alone. Returning false leaves the event
	 * unconsumed, so the button still handles the touch and its click.
	 */
	public class TintThumbnail implements View.OnTouchListener 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
			    if(v.getBackground() != null)
			    {
			    	// Multiplying by this grey, at alpha 150 of 255, lowers each colour channel,
			    	// which dims the preview while it is held.
			    	v.getBackground().setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.MULTIPLY);
			    }
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				if(v.getBackground() != null)
				{
					v.getBackground().clearColorFilter();
				}
			}
			return false;
		}
	}
}
