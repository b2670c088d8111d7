/*
 * Displays a blended image handed over by the launching intent and offers three actions on it:
 * share, email, or save to the gallery. onCreate decodes the image from a byte-array extra, reads
 * the original width and height, and ensures an InstaFusion folder exists on external storage
 * before createUI builds the layout in code. Each button handler rescales the bitmap to twice the
 * original dimensions, writes it to a new timestamped file in that folder and then sends or scans
 * that file. All view sizes and margins are scaled against a 480x800 reference screen.
 */
package com.brinodex.instafusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brinodex.instafusion.helper.Utils;

import java.io.File;

public class ShareActivity extends Activity {
	RelativeLayout mainLayout;
	Context context;

	int height;
	int width;
	/**
	 * Ratios of the real screen to the 480x800 design size; a 720x1280 display gives scaleX 1.5
	 * and scaleY 1.6.
	 */
	float scaleX, scaleY;
	// resource
	private static DecodeBitmap dBmp = new DecodeBitmap();

	// UI components
	ImageButton backBtn, emailBtn, shareBtn, galleryBtn;
	ImageView imageView3;

	/**
	 * Filled from the OrgWidth and OrgHeight extras and left at 0 when either is absent;
	 * restoreImageDimensions doubles them.
	 */
	int orgImgWidth, orgImgHeight;
	
	// bitmap
	Bitmap blendedImage;

	// directory for saving image
	File directory;
	// scanner for saving image to device
	MediaScannerConnection msConn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before setContentView, which createUI calls as the last step of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();

		Log.e("WH", width + " " + height);
		scaleX = width / 480f;
		scaleY = height / 800f;

		context = this;

		Intent intent = getIntent();
		// The caller must supply the BlendedBitmap extra, since its length is read directly when
		// it is decoded.
		byte[] byteArray = getIntent().getByteArrayExtra("BlendedBitmap");

		blendedImage = BitmapFactory.decodeByteArray(byteArray, 0,
				byteArray.length);
		
		// intent
		orgImgWidth = intent.getIntExtra("OrgWidth", 0);
		orgImgHeight = intent.getIntExtra("OrgHeight", 0);
		Log.e("SHARE-INTENT", orgImgWidth + ", " + orgImgHeight);
		

		// creating directory to which photo will be saved.
		directory = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/InstaFusion");
		// mkdirs also creates missing parents; its result is ignored, so the exists check decides
		// whether a plain mkdir is tried again.
		directory.mkdirs();
		if (!directory.exists()) {
			directory.mkdir();

		}		

		createUI();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share, menu);
		return true;
	}

	private void createUI() {
		mainLayout = new RelativeLayout(context);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mainLayout.setBackgroundResource(R.drawable.share_bg);

		// back btn
		backBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_backBtn = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Fixed design sizes are multiplied by the scale factors, so on a 720x1280 screen the back
		// button becomes 112x120 pixels.
		rel_backBtn.width = (int) (75 * scaleX);
		rel_backBtn.height = (int) (75 * scaleY);
		// A negative top margin pulls the button slightly above the top edge, for example -8
		// pixels on an 800-pixel-high screen.
		rel_backBtn.topMargin = (int) (-0.01 * height);
		rel_backBtn.leftMargin = (int) (0.01 * width);
		backBtn.setLayoutParams(rel_backBtn);
		backBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.back_btn,
				context));
		backBtn.setAdjustViewBounds(true);
		backBtn.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(backBtn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imageView3 = new ImageView(context);
		RelativeLayout.LayoutParams rel_imageView3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// On a 480x800 screen this preview slot is 500x500, slightly wider than the display;
		// setAdjustViewBounds lets the view shrink to the bitmap's aspect ratio.
		rel_imageView3.width = (int) (500 * scaleX);
		rel_imageView3.height = (int) (500 * scaleY);
		rel_imageView3.topMargin = (int) (0.13 * height);
		rel_imageView3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageView3.setLayoutParams(rel_imageView3);
		imageView3.setAdjustViewBounds(true);
		imageView3.setTag("imageView3");
		mainLayout.addView(imageView3);
		imageView3.setImageBitmap(blendedImage);


		// share btn
		shareBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_shareBtn = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel_shareBtn.width = (int) (100 * scaleX);
		rel_shareBtn.height = (int) (100 * scaleY);
		rel_shareBtn.topMargin = (int) (0.8 * height);
		// The three action buttons share one row at 80% of the height, with left margins at 0.14,
		// 0.39 and 0.64 of the width; on a 480-pixel screen that is 67, 187 and 307 pixels, each
		// button 100 wide.
		rel_shareBtn.leftMargin = (int) (0.14 * width);
		shareBtn.setLayoutParams(rel_shareBtn);
		shareBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.openin,
				context));
		shareBtn.setAdjustViewBounds(true);
		shareBtn.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(shareBtn);
		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The millisecond timestamp gives each press its own file, so repeated shares
					// leave several copies in the folder.
					String filename = "InstaFusion"
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";

					// creating a file to save as JPEG
					File file = new File(directory, filename);
					// restoring dimensions: the scaled bitmap is written, not the displayed one.
					Utils.saveJpeg(restoreImageDimensions(blendedImage), file);

					// The saved file is sent as a file Uri and started directly, so the system
					// picks or asks for a receiving app itself.
					Intent shareCaptionIntent = new Intent(Intent.ACTION_SEND);
					shareCaptionIntent.setType("image/*");

					shareCaptionIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(file));

					startActivity(shareCaptionIntent);

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while rescaling, saving or starting the activity is reported
					// with the exception text.
					Toast.makeText(context, e.toString(), Toast.LENGTH_LONG)
							.show();
				}

							}
		});
		// end share

		// email btn
		emailBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_emailBtn = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel_emailBtn.width = (int) (100 * scaleX);
		rel_emailBtn.height = (int) (100 * scaleY);
		rel_emailBtn.topMargin = (int) (0.8 * height);
		rel_emailBtn.leftMargin = (int) (0.39 * width);
		emailBtn.setLayoutParams(rel_emailBtn);
		emailBtn.setImageBitmap(dBmp.DrawableToBitmapButton(R.drawable.mail,
				context));
		emailBtn.setAdjustViewBounds(true);
		emailBtn.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(emailBtn);
		emailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String filename = "InstaFusion"
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";

					// creating a file to save as JPEG
					File file = new File(directory, filename);
					// restoring dimensions
					Utils.saveJpeg(restoreImageDimensions(blendedImage), file);

					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("application/image");
					// Only the type set last is carried by the intent.
					email.setType("plain/text");
					email.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"InstaFusion Android");
					email.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(file));
					// Wrapping in a chooser always shows the app list titled with the given text,
					// even when a default handler exists.
					context.startActivity(Intent.createChooser(email,
							"Send mail..."));

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, e.toString(), Toast.LENGTH_LONG)
							.show();
				}

							}
		});
		// end email

		// save to gallery btn
		galleryBtn = new ImageButton(context);
		RelativeLayout.LayoutParams rel_galleryBtn = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rel_galleryBtn.width = (int) (100 * scaleX);
		rel_galleryBtn.height = (int) (100 * scaleY);
		rel_galleryBtn.topMargin = (int) (0.8 * height);
		rel_galleryBtn.leftMargin = (int) (0.64 * width);
		galleryBtn.setLayoutParams(rel_galleryBtn);
		galleryBtn.setImageBitmap(dBmp.DrawableToBitmapButton(
				R.drawable.gallery, context));
		galleryBtn.setAdjustViewBounds(true);
		galleryBtn.setBackgroundColor(Color.TRANSPARENT);
		mainLayout.addView(galleryBtn);
		//end gallery btn 
		galleryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Saves exactly as the share and email handlers do, then adds the file to the
					// media index instead of sending it.
					String filename = "InstaFusion"
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";

					// creating a file to save as JPEG
					File file = new File(directory, filename);
					// restoring dimensions
					Utils.saveJpeg(restoreImageDimensions(blendedImage), file);

					// scan photo
					scanPhoto(file.toString());
					// Scanning runs asynchronously, so this message appears before the scan has
					// finished.
					Toast.makeText(context, "Image Saved!", Toast.LENGTH_LONG)
							.show();

				} catch (Exception e) {
					e.printStackTrace();

					// Unlike the other two handlers, a fixed message is shown here rather than the
					// exception text.
					Toast.makeText(context, "Cannot save image",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		// end gallery

		setContentView(mainLayout);
	}

	// method for scanning photo
	public void scanPhoto(final String imageFileName) {
		// The connection is stored in the field before connect so that both callbacks can reach
		// it: connect leads to onMediaScannerConnected, which starts the scan, and onScanCompleted
		// then closes the connection.
		msConn = new MediaScannerConnection(ShareActivity.this,
				new MediaScannerConnectionClient() {
					public void onMediaScannerConnected() {
						// A null MIME type lets the scanner infer the type from the .jpg
						// extension.
						msConn.scanFile(imageFileName, null);
						Log.i("Scanner", "scan conn established");
					}

					public void onScanCompleted(String path, Uri uri) {
						// Disconnecting only after completion keeps the connection open for the
						// whole scan.
						msConn.disconnect();
						Log.i("Scanner", "scan complete");
					}
				});
		msConn.connect();
	}
	
	private Bitmap restoreImageDimensions(Bitmap image) {
		// Produces a filtered copy at double the original size, so OrgWidth 300 and OrgHeight 400
		// give a 600x800 bitmap; if either extra was missing, the 0 size makes createScaledBitmap
		// throw, which the handlers' catch blocks turn into a toast.
		return Bitmap.createScaledBitmap(image, orgImgWidth * 2,
				orgImgHeight * 2, true);
	}
}
