/*
 * Lets the user fill two image slots, imageView1 and imageView2, from the camera or gallery and
 * then hands both pictures to BlendActivity. Tapping a slot stores it in selectedView and opens a
 * source dialog; fromCamera or fromGallery build an ImageChooserManager, show a progress dialog
 * and start the pick. onActivityResult passes the pick result back to the manager, which calls
 * onImageChosen. That callback scales the thumbnail to a long side of 480, stores it in the slot's
 * fields and offers cropping, whose result comes back through onActivityResult. onModesBtn runs
 * only after both slots are filled.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.brinodex.instafusion.helper.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FetchPhotoActivity extends Activity implements ImageChooserListener {

	/**
	 * The slot that the current pick or crop writes into; it is null until a slot is tapped, and
	 * its id is kept across activity recreation.
	 */
	private ImageView selectedView=null;

	Context context;int width,height;
	private ImageView instructionView;
	/**
	 * Scaled previews for each slot; these are the bitmaps that onModesBtn encodes and sends on.
	 */
	private Bitmap originalImage1;
	private Bitmap originalImage2;
	private boolean image1Chosen=false;
	private boolean image2Chosen=false;
	/**
	 * The value is 1 when the picture is wider than tall and 2 otherwise, as set by the scaling
	 * step.
	 */
	private int hqOrientation1;
	private int hqOrientation2;
	/**
	 * Paths of the full-size originals, taken from the chooser or from the "hq1" extra; crops
	 * replace only the previews, not these paths.
	 */
	private String hqImage1;
	private String hqImage2;
	float scaleX, scaleY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		// Ratios against a 480x800 base; for example, a 720x1280 display gives scaleX 1.5 and
		// scaleY 1.6.
		scaleX = width/480f;
		scaleY = height/800f;
		context=this;
		setContentView(R.layout.activity_fetch_photo);
		Utils.forceShowActionBarOverflowMenu(context);
		initialize();
		recodeUI();
	}

	private void initialize() {
		instructionView = (ImageView) findViewById(R.id.fetch_instruction_view);
		// Any touch-down on the instruction overlay hides it; the menu's instructions item shows
		// it again.
		instructionView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v,  MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					instructionView.setVisibility(View.GONE);
					instructionView.invalidate ();
					break;
				}
				// Returning true consumes the whole gesture, so touches on the overlay do not
				// reach the views beneath it.
				return true;
			}
		});

		//check if photo is passed from Effects Tab
		Intent i = getIntent();
		// When the activity is opened from the effects screen, slot 1 is prefilled from the JPEG
		// bytes in the intent and counted as chosen.
		if(i.getStringExtra("from").equals("effects")){
			// A missing hasImage extra counts as true, so slot 1 is prefilled unless the caller
			// sends false explicitly.
			if(i.getBooleanExtra("hasImage", true)) {
				
			
			ImageView imageview = (ImageView) findViewById(R.id.imageView1);
			byte[] byteArray = i.getByteArrayExtra("image1");
			Bitmap image1=BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			imageview.setImageBitmap(image1);
			// A missing orientation extra falls back to 1, the landscape value.
			this.hqOrientation1=i.getIntExtra("orientation1", 1);
			this.originalImage1=image1;
			this.hqImage1=i.getStringExtra("hq1");
			image1Chosen=true;
			
			}
			
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fetch_photo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings:
			showSettings();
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
		case R.id.menu_ins:
			showInstructions();
			break;
		}
		return true;
	}
	private void showSettings(){
		Intent i=new Intent(FetchPhotoActivity.this,SettingsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	private void showInstructions(){
		instructionView.setVisibility(View.VISIBLE);
	}

	private void showFacebook(){
		// open FB app if it is installed
		try{
			// This tries the app's own URI scheme first; any exception from starting it sends the
			// user to the web page instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
			startActivity(intent);
		} 
		catch(Exception e){

			// Otherwise open FB link in browser ;)
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
			startActivity(i);

		}
	}

	private void showYoutube(){

		try{
			final String YOUTUBEURL = "https://www.youtube.com/user/ExampleChannel"; 
			Intent youtubeIntent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(YOUTUBEURL));
			startActivity(youtubeIntent);

		}catch(Exception x){
			Toast.makeText(context, "Couldn't Launch Youtube", Toast.LENGTH_SHORT).show();
		}
	}

	public void showPlayStore()
	{
		// The link uses this app's own package name, so the store opens this app's listing.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(goToMarket);
		}catch(ActivityNotFoundException x){
			Toast.makeText(context, "Couldn't Launch the play store", Toast.LENGTH_SHORT).show();

		}
	}
	private void showMainScreen(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Back to MainMenu");
		builder.setMessage("All effects will be lost. Continue?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// CLEAR_TOP returns to an existing HomeActivity in the task, and finish() also
				// closes this screen, which drops both picked images.
				Intent i=new Intent(context,HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FetchPhotoActivity.this.startActivity(i);
				FetchPhotoActivity.this.finish();

			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	private void recodeUI() {
	}

	public void onSettingsBtn(View v){
		Intent i=new Intent(context,SettingsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(i);
	}
	@Override
	public void onBackPressed() {
		// Action for backpress
		backActivity("Are You Sure You Want To Exit?");
	}
	
	/**
	 * Set by runCropImage; the crop result handler decodes this path rather than the path the
	 * cropper returns.
	 */
	private String croppedFilePath;
	/**
	 * The request code for the crop activity; the chooser results are told apart by ChooserType's
	 * codes.
	 */
	private final int REQUEST_CODE_CROP_IMAGE = 1;
	/**
	 * Shown when a pick starts and dismissed by onImageChosen, onError or a result that is not OK.
	 */
	private ProgressDialog pickProgress;
	private ImageChooserManager imageChooserManager;
	/**
	 * Remembered, together with filePath, so that a manager rebuilt after recreation uses the same
	 * source type.
	 */
	private int chooserType;
	
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		if (resultCode == RESULT_OK
				&& (requestCode == ChooserType.REQUEST_PICK_PICTURE ||
				requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
			// After the activity is recreated the manager field is null, so it is rebuilt from the
			// saved state before the result is submitted.
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, data);
		} else {
			// A cancelled pick never reaches the chooser callbacks, so the progress dialog is
			// closed here.
			if (pickProgress != null && pickProgress.isShowing()) {
				pickProgress.dismiss();
			}
		}

		// The crop result rescales the cropped file with the same rule as onImageChosen and
		// updates only the preview and orientation of the selected slot.
		if (resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_CROP_IMAGE) {
			// A result without an image path is ignored, so the slot keeps the preview it had
			// before cropping.
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			if (path == null) {
				return;
			}
			try {
				
				// Any failure while decoding or scaling, such as a null bitmap, is caught below
				// and shown as a toast.
				Bitmap b=BitmapFactory.decodeFile(croppedFilePath);
				int maxDimension=480;
				int h=b.getHeight();
				int w=b.getWidth();
				int orientation;
				// The long side becomes 480 and the other side is scaled with integer division.
				// For example, 1200x900 gives orientation 1 and 480x360, while 900x1200 gives
				// orientation 2 and 360x480. A square image takes the else branch.
				if(h<w){
					orientation=1;
					int newh=h*maxDimension/w;
					w=maxDimension;
					h=newh;
				} else {
					orientation=2;
					w=w*maxDimension/h;
					h=maxDimension;
				}
				
				b=Bitmap.createScaledBitmap(b, w, h, true);
				selectedView.setImageBitmap(b);
				// Other view ids only show the bitmap and store nothing.
				if(selectedView.getId()==R.id.imageView1){

					originalImage1=b;
					hqOrientation1=orientation;
				}
				else if(selectedView.getId()==R.id.imageView2){
					
					originalImage2=b;
					hqOrientation2=orientation;
				}
			} catch (Exception e) {
				Toast.makeText(context, "Cropping Failed! Please try again",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}


	/**
	 * This handler is shared by both slots; the tapped view becomes selectedView before the dialog
	 * opens.
	 */
	public void onImageView(View v){
		// Action for imageView

		selectedView=(ImageView)v;
		// The order of the items matters: the click handler maps index 0 to the camera and 1 to
		// the gallery. An icon of 0 leaves Cancel without a drawable.
		Item[] itms={new Item("From Camera",R.drawable.ic_action_camera_dark),new Item("From Gallery", R.drawable.ic_action_view_as_grid_dark),new Item("Cancel",0)};

		ListAdapter adapter = new ArrayAdapter<Item>(
				context,
				android.R.layout.select_dialog_item,
				android.R.id.text1,
				itms){
			public View getView(int position, View convertView, ViewGroup parent) {
				//Use super class to create the View
				View v =super.getView(position, convertView, parent);
				TextView tv = (TextView)v.findViewById(android.R.id.text1);
				//Put the image on the TextView
				tv.setCompoundDrawablesWithIntrinsicBounds(itms[position].icon, 0, 0, 0);
				//Add margin between image and text (support various screen densities)
				int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
				// 5dp is converted to pixels and rounded; at density 1.5 this is 7.5 + 0.5, which
				// gives 8 px.
				tv.setCompoundDrawablePadding(dp5);
				return v;
			} 
		};
		AlertDialog.Builder b= new AlertDialog.Builder(context)
		.setTitle( "Pick Image" )
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				// Any index other than 0 or 1, which means Cancel, just closes the dialog.
				if(item==0){
					fromCamera();
				}
				else if(item==1){
					fromGallery();
				}
				else{
					dialog.dismiss();
				}
			}
		} );

		b.show();
	}	

	/**
	 * A dialog row: the text is returned by toString for the adapter to show, and the icon is a
	 * drawable resource id.
	 */
	public static class Item{
		public final String text;
		public final int icon;
		public Item(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}
		@Override
		public String toString() {
			return text;
		} 
	}

	/**
	 * This handler is shared by several mode buttons; the clicked view's id goes to BlendActivity
	 * as modeSelected. Both slots must be filled first.
	 */
	public void onModesBtn(View v){
		if(image1Chosen&&image2Chosen){


			Intent i=new Intent(this,BlendActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			originalImage1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			i.putExtra("image1",byteArray);
			// One stream is reused for both images, so it is cleared before the second image is
			// encoded; otherwise image2 would also hold image1's bytes.
			stream.reset();
			originalImage2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byteArray = stream.toByteArray();
			i.putExtra("image2",byteArray);
			i.putExtra("orientation1", hqOrientation1);
			i.putExtra("orientation2", hqOrientation2);
			i.putExtra("hqImage1",hqImage1);
			i.putExtra("hqImage2",hqImage2);
			i.putExtra("modeSelected", v.getId());
			startActivity(i);
			finish();
		}
		else{
			Toast.makeText(context, "Please select two images", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A new manager is built for each pick, so its type and listener always match the source
	 * chosen in the dialog.
	 */
	private void fromGallery() {

		chooserType = ChooserType.REQUEST_PICK_PICTURE;
		imageChooserManager = new ImageChooserManager(this,
				ChooserType.REQUEST_PICK_PICTURE,
				".InstafusionTemp", true);
		imageChooserManager.setImageChooserListener(this);
		try {
			// The dialog is shown before choose() and is closed by onImageChosen, onError, a
			// non-OK result, or below when the chooser cannot start.
			pickProgress = ProgressDialog.show(context,null, "Loading Image ...") ;
			// The returned path is kept in filePath so the manager can be rebuilt after
			// recreation.
			filePath = imageChooserManager.choose();
		} catch (Exception e) {
			e.printStackTrace();
			onError("Something went wrong! Please try again");
		}
	}


	/**
	 * The camera version of fromGallery, with the same progress handling and the same failure path
	 * through onError.
	 */
	private void fromCamera() {

		chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
		imageChooserManager = new ImageChooserManager(this,
				ChooserType.REQUEST_CAPTURE_PICTURE,
				".InstafusionTemp", true);
		imageChooserManager.setImageChooserListener(this);
		try {
			pickProgress = ProgressDialog.show(context,null, "Loading Image ...") ;
			filePath = imageChooserManager.choose();
		} catch (Exception e) {
			e.printStackTrace();
			onError("Something went wrong! Please try again");
		}
	}

	/* Rebuild the chooser when the activity no longer holds one */

	private void reinitializeImageChooser() {

		imageChooserManager = new ImageChooserManager(this, chooserType,
				".InstafusionTemp", true);
		imageChooserManager.setImageChooserListener(this);
		// It is given the path that choose() returned earlier, so the rebuilt manager can finish
		// the pending capture or pick.
		imageChooserManager.reinitialize(filePath);
	}
	
	/**
	 * The path returned by the last choose() call; it is saved and restored with the instance
	 * state.
	 */
	private String filePath;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		// Only the view id is stored; on restore it is looked up again, and NO_ID is saved when no
		// slot was selected.
		outState.putInt("selected_view", selectedView == null ? View.NO_ID : selectedView.getId());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		chooserType = savedInstanceState.getInt("chooser_type");
		filePath = savedInstanceState.getString("media_path");
		selectedView = (ImageView) findViewById(savedInstanceState.getInt("selected_view"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// The work is posted to the UI thread because it touches views, toasts and dialogs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (pickProgress != null && pickProgress.isShowing()) {
						pickProgress.dismiss();
					}
					if (image != null) {
						try{
							// The slot preview is decoded from the chooser's thumbnail, while the
							// original's path goes into hqImage for full-size use later.
							File imgFile = new  File(image.getFileThumbnail());
							Bitmap b=BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							int maxDimension=480;
							int h=b.getHeight();
							int w=b.getWidth();
							int orientation;
							if(h<w){
								orientation=1;
								int newh=h*maxDimension/w;
								w=maxDimension;
								h=newh;
							} else {
								orientation=2;
								w=w*maxDimension/h;
								h=maxDimension;
							}
							b=Bitmap.createScaledBitmap(b, w, h, true);
							selectedView.setImageBitmap(b);
							if(selectedView.getId()==R.id.imageView1){
								hqOrientation1=orientation;
								originalImage1=b;
								hqImage1=image.getFilePathOriginal();
								image1Chosen=true;
							}
							else if(selectedView.getId()==R.id.imageView2){
								hqOrientation2=orientation;
								originalImage2=b;
								hqImage2=image.getFilePathOriginal();
								image2Chosen=true;
								

							}

						}catch(Exception x){
							Toast.makeText(context,
									"Something went wrong! Please try again",
									Toast.LENGTH_LONG).show();
							x.printStackTrace();
						}

						// The crop offer is shown even when scaling failed above, because that
						// failure is caught inside.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

						// set dialog title
						alertDialogBuilder.setTitle("Do you want to crop image?");

						alertDialogBuilder
						.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// Cropping works on the thumbnail file, and the crop result then
								// replaces the preview for the same selectedView.
								runCropImage(image.getFileThumbnail());
							}
						})
						.setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setIcon(R.drawable.ic_action_crop_dark);
						// show it
						alertDialog.show();
					}
				} catch (Exception e) {

				}
			}
		});
	}

	private void runCropImage(String imagePath) {
		// This must be stored before the crop starts, because the result handler reads the cropped
		// file from this field.
		croppedFilePath = imagePath;
		Intent cropImage = new Intent(this, CropImage.class);
		cropImage.putExtra(CropImage.IMAGE_PATH, imagePath);
		cropImage.putExtra(CropImage.SCALE, true);
		cropImage.putExtra(CropImage.ASPECT_X, 0);
		cropImage.putExtra(CropImage.ASPECT_Y, 0);
		startActivityForResult(cropImage, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Also called directly from the pick methods when choose() throws, so the progress dialog is
	 * closed in both cases.
	 */
	@Override
	public void onError(final String reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pickProgress != null && pickProgress.isShowing()) {
					pickProgress.dismiss();
				}
				Toast.makeText(context,reason, Toast.LENGTH_LONG).show();
			}
		});

	}
	/**
	 * Confirming starts HomeActivity with CLEAR_TOP, which closes the activities above it in the
	 * task when one is already there; no finish() call is made here.
	 */
	private void backActivity(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit");
		builder.setMessage(msg);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i=new Intent(FetchPhotoActivity.this,HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				FetchPhotoActivity.this.startActivity(i);
				
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
}
