/*
 * Shows one picture and lets the user change it with three kinds of effects: finishing effects,
 * basic edits (crop, rotate, enhance, brightness, contrast) and frames. The picture arrives in one
 * of two ways: from the camera or gallery through an ImageChooserManager when started with "from"
 * set to "grid", or as JPEG bytes in the intent when started with "from" set to "effects". Each
 * picture is scaled so its longer side is 480 pixels. Each effect button stores its view id as a
 * mode and starts an AsyncTask that reads workingBitmap and shows the result as filteredBitmap,
 * while the static isRunning flag turns away taps until the task finishes. onApplyBtn copies the
 * preview into workingBitmap so that later effects build on it. The result leaves as a JPEG byte
 * array in an intent to FilterActivity or ShareActivity, or as a JPEG file on external storage.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.brinodex.instafusion.helpers.Editor;
import com.brinodex.instafusion.helpers.Finesse;
import com.brinodex.instafusion.helper.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Registers itself as the listener on each ImageChooserManager it creates, so camera and gallery
 * results come back through onImageChosen or onError.
 */
public class EditorActivity extends Activity implements ImageChooserListener{
	
	private final String TAG = "Effections - Editor";
	/**
	 * Rebuilt for every pick, and set to null again when the activity is recreated while the
	 * picker is open; reinitializeImageChooser restores it from chooserType and filePath.
	 */
	private ImageChooserManager imageChooserManager;
	/**
	 * Path returned by choose(); it is kept in onSaveInstanceState so the chooser can be
	 * reinitialized after recreation.
	 */
	private String filePath;
	//Filters
	private Bitmap filteredBitmap = null;
	/**
	 * workingBitmap is the base that every effect task reads, and filteredBitmap is the preview on
	 * screen that done, back, share and gallery send out. Both point to the same bitmap right
	 * after a pick, a crop or onApplyBtn.
	 */
	private Bitmap workingBitmap = null;
	
	//Controls
	private ImageView imageview;
	private Button editorBtn, finishingEffectsBtn,framesBtn;
	private HorizontalScrollView editorScroll, finesseScroll,frameScroll;
	/**
	 * Tracks which panel is open. Opening any panel clears the other two flags, so after each
	 * toggle at most one is true. isEditing also decides which task the slider restarts.
	 */
	private boolean isFinishingEffects = false, isEditing = false,isFrame=false;
	/**
	 * True only when started from the grid, and only until a pick succeeds; onImageView does
	 * nothing while it is false.
	 */
	private boolean canChooseImage=false;
	private SeekBar slider;
	private LinearLayout mainLayout;
	/**
	 * Request code of the last picker started. It is saved and restored so a recreated activity
	 * can rebuild the matching chooser.
	 */
	private int chooserType;
	//Utilies
	private int finesseMode,editorMode,framesMode;
	/**
	 * Full size file path reported by the chooser; doBack hands it to FilterActivity as
	 * "HQImage1".
	 */
	private String originalFilePath;
	private ProgressDialog pickProgress;
	private ProgressDialog effectProgress;
	/**
	 * Static, so it is shared by all three task classes and by every instance of this activity. It
	 * is set in onPreExecute and cleared in onPostExecute, and button or slider taps that arrive
	 * while it is true start no task.
	 */
	public static boolean isRunning = false;
	
	//HighQuality
	private String hqImage1;
	/**
	 * hqImage1 and hqOrientation1 are read only from an "effects" intent and passed unchanged to
	 * ShareActivity; on the grid path they stay null and 0.
	 */
	private int hqOrientation1;
	/**
	 * 1 when the picked thumbnail is wider than tall, 2 otherwise, as set in onImageChosen.
	 */
	private int orientation;
	/**
	 * Set by runCropImage before the crop screen opens, and read back in onActivityResult.
	 */
	private String croppedFilePath=null;
	Context context;
	/**
	 * Request code matched in onActivityResult to recognize the crop result.
	 */
	public final int REQUEST_CODE_CROP_IMAGE = 2;
	//Scale Factor
	float scaleX,scaleY;
	/**
	 * Screen size in pixels. The scale factors measure it against a 480x800 reference layout; for
	 * example, 720x1280 gives scaleX 1.5 and scaleY 1.6.
	 */
	int width,height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		// The scale factors must exist before recodeUI runs, because it sizes every strip and
		// button from them.
		width=getWindowManager().getDefaultDisplay().getWidth();
		height=getWindowManager().getDefaultDisplay().getHeight();
		scaleX = width/480f;
		scaleY=height/800f;
		context=this;
		// The layout must be inflated before recodeUI and initialize, since both look up views by
		// id.
		setContentView(R.layout.activity_editor);
		Utils.forceShowActionBarOverflowMenu(context);	
		// Resizes the strips first; initialize then takes the same strips and hides them.
		recodeUI();
		initialize();
	}
	@Override
	public void onBackPressed()
	{
		// Routes the system back key through the same confirmation as the on-screen back button.
		doBack();
	}
	
	/**
	 * Asks for confirmation before leaving. The target depends on the "from" extra: "grid" returns
	 * to FilterActivity, and "effects" simply finishes. For any other value the dialog closes and
	 * the activity stays open.
	 */
	private void doBack()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle("Exit");
		builder.setMessage("Are you sure?");
		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				Intent i;
				String from=getIntent().getStringExtra("from");
				// The extra is read from the starting intent when the user taps, and equals is
				// called on it directly, so the starting intent must carry "from".
				if(from.equals("grid"))
				{
					// No picture has been chosen yet, so FilterActivity is told hasImage=false and
					// gets no bytes.
					if(filteredBitmap==null){
						 i=new Intent(EditorActivity.this,FilterActivity.class);
						i.putExtra("from", "editor");
						i.putExtra("hasImage", false);
						// CLEAR_TOP reuses an existing FilterActivity in the task instead of
						// stacking a new one above this screen.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						EditorActivity.this.finish();
					}
					else
						{
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// The preview travels back as a full quality JPEG byte array inside the
						// intent extras, together with its size and the picked file's
						// orientation and path.
						filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						// Full quality JPEG bytes of the current preview, so any effect not yet
						// applied is included.
						byte [] byteArray = stream.toByteArray();
						
						i=new Intent(EditorActivity.this,FilterActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("from", "editor");
						i.putExtra("image",byteArray);
						i.putExtra("width",filteredBitmap.getWidth());
						i.putExtra("height",filteredBitmap.getHeight());
						// orientation and originalFilePath were filled by onImageChosen, which is
						// the only way a grid start gets a picture.
						i.putExtra("HQOrientation1", orientation);
						i.putExtra("HQImage1", originalFilePath);
						i.putExtra("hasImage", true);
						startActivity(i);
						EditorActivity.this.finish();
					}
				}else if(from.equals("effects"))EditorActivity.this.finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener(){			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editor, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Share and gallery receive the current preview, which may still be null; both methods
		// check for that before writing a file. Every branch returns true.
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
		case R.id.menu_share:
			showShare(filteredBitmap);
			break;
		case R.id.menu_gallery:
			showGallery(filteredBitmap);
			break;
		}
		
		return true;
	}
	
	
	
	private void showSettings()
	{
		Intent i = new Intent(this,SettingsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	private void showInstructions()
	{
	}
	
	/**
	 * Tries the app link first; when no app can handle it, ActivityNotFoundException falls back to
	 * the web page in a browser.
	 */
	private void showFacebook()
	{
		//Try the Facebook app first, fall back to the web page
		Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
		try{
			startActivity(facebookIntent);
		} catch (ActivityNotFoundException e) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
			startActivity(webIntent);
		}
	}
	
	private void showYoutube()
	{
		Intent youtubeIntent = null;
		try{
			// A plain view intent, so any browser or app registered for the link can open the
			// channel page.
			youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/ExampleChannel"));
		}catch(Exception e){
			Toast.makeText(context, "Couldn't Launch Youtube", Toast.LENGTH_SHORT).show();
		}finally{
			startActivity(youtubeIntent);
		}
		
	}
	
	
	public void showPlayStore(){
		
         // The store link is built from this app's own package name. When no store app is
         // installed, a toast is shown instead.
         Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
          Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
          try {
          	startActivity(goToMarket);
          } catch (ActivityNotFoundException e) {
          	Toast.makeText(context, "Couldn't Launch the play store", Toast.LENGTH_SHORT).show();
          }
		
	}
	
	/**
	 * Returns to HomeActivity only after confirmation. CLEAR_TOP removes the screens above it, and
	 * nothing edited here is saved.
	 */
	private void showMainScreen()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle("Back to MainMenu");
		builder.setMessage("All effects will be lost. Continue?");
		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				Intent i = new Intent(context,HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener(){			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void showShare(Bitmap bitmap){
		if(bitmap==null){
			Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show();
		}else{
			try {
				File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.InstaFusion");
				 // mkdirs creates any missing parent folders; the exists check retries with mkdir
				 // when the folder is still absent.
				 directory.mkdirs();
				if (!directory.exists()) {
					directory.mkdir();
				}			
				// The millisecond timestamp keeps repeated shares from writing over one another
				// unless two fall within the same millisecond.
				String filename = "InstaFusion"+String.valueOf(System.currentTimeMillis())+".jpg";
				File file = new File(directory, filename);
				Utils.saveJpeg(bitmap, file);
				
				Intent shareCaptionIntent = new Intent(Intent.ACTION_SEND);
				shareCaptionIntent.setType("image/*");
				shareCaptionIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(shareCaptionIntent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Same save as showShare, but into a visible folder, followed by a media scan so the photo
	 * appears in gallery apps.
	 */
	private void showGallery(Bitmap bitmap){
		if(bitmap==null){
			Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show();
		}else{
			try {
				File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaFusion");
				 directory.mkdirs();
				if (!directory.exists()) {
					directory.mkdir();
				}			
				String filename = "InstaFusion"+String.valueOf(System.currentTimeMillis())+".jpg";
				File file = new File(directory, filename);
				Utils.saveJpeg(bitmap, file);
				Utils.scanPhoto(file.toString(),context);
				Toast.makeText(context, "Image Saved!", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	/**
	 * Two independent checks. The first handles a finished crop; the second passes picker results
	 * to the chooser. Any other outcome, such as a cancel, only closes the pick progress dialog if
	 * it is showing.
	 */
	@SuppressWarnings("unused")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK) 
		{
			if (requestCode == REQUEST_CODE_CROP_IMAGE) 
			{
				// The returned path is only checked for null. The bitmap itself is read from
				// croppedFilePath, which runCropImage passed to the crop screen as IMAGE_PATH.
				String path = data.getStringExtra(CropImage.IMAGE_PATH);
				if (path != null) {
					try {
						workingBitmap =  BitmapFactory.decodeFile(croppedFilePath);
						int height = workingBitmap.getHeight(),width=workingBitmap.getWidth();
						// The longer side becomes 480. For example, a 1000x600 crop becomes width
						// 480 and height 480*600/1000 = 288, while 600x1000 becomes 288x480. A
						// square falls into the else branch.
						if(height<width){
							width=480;
							height=(width*height)/workingBitmap.getWidth();
						}else{
							height=480;
							width=(height*width)/workingBitmap.getHeight();
						}
						workingBitmap =  Bitmap.createScaledBitmap(workingBitmap,width,height,true);
						// A crop is committed at once: it becomes both the base and the preview,
						// with no apply step.
						filteredBitmap = workingBitmap;
						imageview.setImageBitmap(filteredBitmap);
					} catch (Exception e) {
						Toast.makeText(context, "Cropping Failed! Please try again", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		}
		
		
		if (resultCode == RESULT_OK 
				&& (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) 
		{
			// The chooser is null when the activity was recreated while the picker was open; it is
			// rebuilt from the restored chooserType and filePath.
			if (imageChooserManager == null) 
			{
				reinitializeImageChooser();
			}
			
			// The chooser turns the returned data into a ChosenImage, and the outcome comes back
			// through onImageChosen or onError.
			imageChooserManager.submit(requestCode, data);
		} 
		else if(pickProgress!=null && pickProgress.isShowing())
		{
			pickProgress.dismiss();
		}
	}
	
	/**
	 * Sizes the three effect strips and their buttons for the 480x800 reference layout. Each strip
	 * gets height 90*scaleY, and its buttons get a scaled width, height and left margin. Scroll
	 * views must use RelativeLayout params and their children LinearLayout params, or the casts
	 * throw.
	 */
	private void recodeUI(){
		slider = (SeekBar)findViewById(R.id.editor_seekBar);
		//SubFinesseScroll
		HorizontalScrollView finesseScroll = (HorizontalScrollView) findViewById(R.id.subFinesseScroll);
		RelativeLayout.LayoutParams rel_finesseScroll = (RelativeLayout.LayoutParams) finesseScroll.getLayoutParams();
		rel_finesseScroll.height = (int) (90 * scaleY);
		finesseScroll.setLayoutParams(rel_finesseScroll);
		
		LinearLayout subFinesseLayout = (LinearLayout)findViewById(R.id.subFinesseLayout);
		View v;
		for (int i = 0; i < subFinesseLayout.getChildCount(); i++) {
			v = subFinesseLayout.getChildAt(i);
			if(v instanceof ImageButton){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();		
				// With scaleX 1.5 and scaleY 1.6, each button becomes 150x128 pixels with a 7
				// pixel left margin.
				lp.width = (int) (100*scaleX);
				lp.height = (int) (80*scaleY);
				lp.leftMargin = (int)(5*scaleX);
				v.setLayoutParams(lp);
			}			
		}
		
		//SubEditorScroll
		HorizontalScrollView subEditorScroll = (HorizontalScrollView) findViewById(R.id.subEditorScroll);
		RelativeLayout.LayoutParams rel_subEditorScroll = (RelativeLayout.LayoutParams) subEditorScroll.getLayoutParams();
		rel_subEditorScroll.height = (int) (90 * scaleY);
		subEditorScroll.setLayoutParams(rel_subEditorScroll);
		
		LinearLayout subEditorLayout = (LinearLayout)findViewById(R.id.subEditorLayout);
		for (int i = 0; i < subEditorLayout.getChildCount(); i++) {
			v = subEditorLayout.getChildAt(i);
			if(v instanceof Button){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();		
				lp.width = (int) (90*scaleX);
				lp.height = (int) (80*scaleY);
				lp.leftMargin = (int)(5*scaleX);
				v.setLayoutParams(lp);
			}else{
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();		
				lp.height = (int) (60*scaleY);
				lp.leftMargin = (int)(5*scaleX);
				v.setLayoutParams(lp);
			}					
		}
		
		//Sub Frames Scroll
		HorizontalScrollView subFramesScroll = (HorizontalScrollView) findViewById(R.id.subFramesScroll);
		RelativeLayout.LayoutParams rel_subFramesScroll = (RelativeLayout.LayoutParams) subFramesScroll.getLayoutParams();
		rel_subFramesScroll.height = (int) (90 * scaleY);
		subFramesScroll.setLayoutParams(rel_subFramesScroll);
		
		LinearLayout subFramesLayout = (LinearLayout)findViewById(R.id.subFramesLayout);
		for (int i = 0; i < subFramesLayout.getChildCount(); i++) {
			v = subFramesLayout.getChildAt(i);
			if(v instanceof ImageButton){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();		
				lp.width = (int) (90*scaleX);
				lp.height = (int) (80*scaleY);
				lp.leftMargin = (int)(5*scaleX);
				v.setLayoutParams(lp);
			}else{
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();		
				lp.height = (int) (60*scaleY);
				lp.leftMargin = (int)(5*scaleX);
				v.setLayoutParams(lp);
			}					
		}
	}
	
	/**
	 * Looks up the views, hides all three strips and the slider until a panel is opened, and
	 * attaches the slider listener. Then either enables picking for a "grid" start or loads the
	 * blended picture sent with an "effects" start. Other "from" values leave the screen empty
	 * with picking disabled.
	 */
	private void initialize()
	{
		//Layout
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		//Editor
		finesseScroll = (HorizontalScrollView)findViewById(R.id.subFinesseScroll);
		finesseScroll.setVisibility(View.INVISIBLE);
		
		editorScroll = (HorizontalScrollView)findViewById(R.id.subEditorScroll);
		editorScroll.setVisibility(View.INVISIBLE);
		
		frameScroll = (HorizontalScrollView)findViewById(R.id.subFramesScroll);
		frameScroll.setVisibility(View.INVISIBLE);
		
		slider.setVisibility(View.INVISIBLE);
		slider.setOnSeekBarChangeListener(new SliderValueChanged());
		editorBtn = (Button)findViewById(R.id.editorBtn);
		finishingEffectsBtn = (Button)findViewById(R.id.finishBtn);
		framesBtn=(Button)findViewById(R.id.framesBtn);
		//Utils
		imageview = (ImageView)findViewById(R.id.editorImageView);
		final Intent i=getIntent();
		final String from=i.getStringExtra("from");
		if(from.equals("grid"))
		{
			canChooseImage=true;
		}
		else if(from.equals("effects"))
		{
			final byte [] byteArray = getIntent().getByteArrayExtra("BlendedBitmap");
			// The "effects" start must include the "BlendedBitmap" bytes; the decoded bitmap
			// becomes the preview and, through loadImage, the base.
			filteredBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			hqImage1 = i.getStringExtra("HQImage1");
			hqOrientation1 = i.getIntExtra("HQOrientation1",0);
			loadImage(filteredBitmap);
		}
	}
	/**
	 * Sets only the displayed image and the base; callers set filteredBitmap themselves.
	 */
	private void loadImage(Bitmap image)
	{
		imageview.setImageBitmap(image);
		workingBitmap = image;
	}
	
	/**
	 * One row of the pick dialog. toString supplies the text that ArrayAdapter puts in the row,
	 * and an icon id of 0 shows no drawable, as for Cancel.
	 */
	public static class Item {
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
	 * Click handler for the image view; it offers camera or gallery only while canChooseImage is
	 * true.
	 */
	public void  onImageView(View v)
	{
		if(canChooseImage)
		{
			final Item[] items = {
					new Item("From Camera", R.drawable.ic_action_camera_dark),
					new Item("From Gallery", R.drawable.ic_action_view_as_grid_dark),
					new Item("Cancel", 0)
			};
	
			ListAdapter adapter = new ArrayAdapter<Item>(
					context,
					android.R.layout.select_dialog_item,
					android.R.id.text1,
					items){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The default row view is reused and only the icon is added to the left of its
					// text.
					View v = super.getView(position, convertView, parent);
					TextView tv = (TextView)v.findViewById(android.R.id.text1);
					tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
	
					// Converts 5dp to pixels with rounding; at density 2.0, 5*2.0+0.5 = 10.5,
					// which truncates to 10.
					int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
					tv.setCompoundDrawablePadding(dp5);
	
					return v;
				}
			};
	
			new AlertDialog.Builder(context)
			.setTitle("Pick Image")
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The position follows the items array: 0 is camera, 1 is gallery, and
					// anything else cancels.
					if(item == 0)
					{
						fromCamera();
					} 
					else if(item == 1)
					{
						fromGallery();
					}
					else
					{
						dialog.dismiss();	
					}
				}
			} ).show();	
		}
	}
	
	/**
	 * Starts the gallery picker. chooserType is recorded first so the chooser can be rebuilt with
	 * the same type if the activity is recreated.
	 */
	private void fromGallery()
	{
		chooserType = ChooserType.REQUEST_PICK_PICTURE;
		imageChooserManager = new  ImageChooserManager(this,ChooserType.REQUEST_PICK_PICTURE,".InstafusionTemp",true);
		imageChooserManager.setImageChooserListener(this);
		try {
			// The progress dialog is shown before choose() starts the picker. It is closed in
			// onImageChosen, in onError, in onActivityResult when no usable result comes back, or
			// below when the picker cannot start.
			pickProgress = ProgressDialog.show(context, null , "Loading Image ...");
			// The returned path is kept so reinitializeImageChooser can find the pick again after
			// recreation.
			filePath = imageChooserManager.choose();
		} catch (Exception e) {
			e.printStackTrace();
			// onError closes the progress dialog and shows the reason.
			onError("Something went wrong! Please try again");
		}
	}
	
	/**
	 * Same flow as fromGallery, but with the camera request type.
	 */
	private void fromCamera()
	{
		chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
		imageChooserManager = new  ImageChooserManager(this,ChooserType.REQUEST_CAPTURE_PICTURE,".InstafusionTemp",true);
		imageChooserManager.setImageChooserListener(this);
		try {
			pickProgress = ProgressDialog.show(context, null , "Loading Image ...");
			filePath = imageChooserManager.choose();
		} catch (Exception e) {
			e.printStackTrace();
			onError("Something went wrong! Please try again");
		}
	}
	
	/**
	 * Builds a new chooser with the saved type, attaches this activity as listener, and hands it
	 * the saved path so a following submit can finish the pick.
	 */
	private void reinitializeImageChooser() 
	{
		imageChooserManager = new  ImageChooserManager(this,chooserType,".InstafusionTemp",true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the picker type and path survive recreation; the bitmaps and panel state are not
		// saved.
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		chooserType = savedInstanceState.getInt("chooser_type");
		filePath = savedInstanceState.getString("media_path");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * The chooser callback is posted to the UI thread because it touches views and dialogs. It
	 * decodes the thumbnail rather than the original, keeps the original path for FilterActivity,
	 * and scales the longer side to 480.
	 */
	@Override
	public void onImageChosen(final ChosenImage image) 
	{
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					File imgFile = new  File(image.getFileThumbnail());
					originalFilePath=image.getFilePathOriginal();
					// decodeFile returns null for an unreadable file, and the getHeight call then
					// throws into the catch, which reports through onError.
					Bitmap bitmap =  BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					int height = bitmap.getHeight(),width=bitmap.getWidth();
					if(height<width)
					{
						// For example, a 1600x1200 thumbnail gets orientation 1 and becomes
						// 480x360, and 1200x1600 gets orientation 2 and becomes 360x480.
						orientation=1;
						width=480;
						height=(width*height)/bitmap.getWidth();
					}
					else
					{
						orientation=2;
						height=480;
						width=(height*width)/bitmap.getHeight();
					}
					bitmap =  Bitmap.createScaledBitmap(bitmap,width,height,true);
					loadImage(bitmap);
					filteredBitmap = bitmap;
					// After one successful pick, tapping the image no longer opens the picker.
					canChooseImage=false;
					if(pickProgress!=null && pickProgress.isShowing())
					{
						pickProgress.dismiss();
					}

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					onError("Something went wrong! Please try again");
				}
			}
		});
		
	}
	
	@Override
	public void onError(final String reason) 
	{
		// Runs on the UI thread because the chooser may report errors from another thread, and the
		// dialog and toast must be touched on the UI thread.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(pickProgress!=null && pickProgress.isShowing())
				{
					pickProgress.dismiss();
				}

				Toast.makeText(context,reason,Toast.LENGTH_LONG).show();
			}
		});
	}
	//Resets all the button in the scroll view thus applying no filter.
		private void resetSubFinesseBtn(){
			// Clears the gray tint from every image button in the strip, so that only the button
			// tapped next is highlighted.
			LinearLayout layout = (LinearLayout)findViewById(R.id.subFinesseLayout);
			View v;
			for (int i = 0; i < layout.getChildCount(); i++) {
				v = layout.getChildAt(i);
				if(v instanceof ImageButton){
					if(v.getBackground()!=null){
						v.getBackground().clearColorFilter();
					}
				}			
			}
			
		}
		
		//Resets all the button in the scroll view thus applying no filter.
		private void resetSubEditorBtn(){
			// Same as the finesse reset, but for plain Buttons in the editor strip.
			LinearLayout layout = (LinearLayout)findViewById(R.id.subEditorLayout);
			View v;
			for (int i = 0; i < layout.getChildCount(); i++) {
				v = layout.getChildAt(i);
				if(v instanceof Button){
					if(v.getBackground()!=null){
						v.getBackground().clearColorFilter();
					}
				}			
			}
		}
		
		private void resetSubFramesBtn(){
			// Same reset for the image buttons in the frames strip.
			LinearLayout layout = (LinearLayout)findViewById(R.id.subFramesLayout);
			View v;
			for (int i = 0; i < layout.getChildCount(); i++) {
				v = layout.getChildAt(i);
				if(v instanceof ImageButton){
					if(v.getBackground()!=null){
						v.getBackground().clearColorFilter();
					}
				}			
			}
			
		}
	public void onBackBtn(View v){
		// Layout click handler that shares the confirmation flow of the system back key.
		doBack(); 
	}
	
	public void onRefreshBtn(View v) { 
		// After confirmation, opens FetchPhotoActivity with "from" set to "SplashActivity" and
		// finishes this screen, dropping every edit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle("Exit");
		builder.setMessage("Are You Sure You Want to Reset?");
		builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
		{			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				Intent i;
				i = new Intent(EditorActivity.this,FetchPhotoActivity.class);
				i.putExtra("from", "SplashActivity");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				EditorActivity.this.finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener(){			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	/**
	 * Sends the current preview, including any effect not yet applied, to ShareActivity as full
	 * quality JPEG bytes with its size. The HQ extras carry whatever the "effects" start supplied,
	 * or null and 0 on a grid start. This activity is not finished.
	 */
	public void onDoneBtn(View v){
		if(filteredBitmap==null){
			Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show();
		}else{
			Intent i=new Intent(this, ShareActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte [] byteArray = stream.toByteArray();
			i.putExtra("BlendedBitmap", byteArray); 
			i.putExtra("OrgWidth",filteredBitmap.getWidth());
			i.putExtra("OrgHeight",filteredBitmap.getHeight());
			i.putExtra("HQImage1", hqImage1);
			i.putExtra("HQOrientation1", hqOrientation1);
			startActivity(i);
		}
		
	}
	/**
	 * Toggles the finishing effects panel. Opening it closes the other two panels, resets their
	 * buttons and flags, and hides the slider at strength 5. Closing it hides the strip and
	 * slider. Nothing happens until a picture is loaded.
	 */
	public void onFinishingEffectsBtn(View v)
	{
		if(filteredBitmap==null){
			Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show();
		}else{
			if(isFinishingEffects){
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				finesseScroll.setVisibility(View.INVISIBLE);
				slider.setVisibility(View.INVISIBLE);
				
			}
			else
			{	
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.blend_mode_tap_color));
				
				editorBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				framesBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				
				finesseScroll.setVisibility(View.VISIBLE);
				editorScroll.setVisibility(View.INVISIBLE);
				
				slider.setVisibility(View.INVISIBLE);
				// Every panel opening resets the slider to 5, so the first effect tapped in the
				// new panel uses that strength.
				slider.setProgress(5);
				
				isEditing = false;
				frameScroll.setVisibility(View.INVISIBLE);
				isFrame=false;
			}
			// The flag flips in both branches, so the next tap reverses this one.
			isFinishingEffects=!isFinishingEffects;
		}
	}
	
	/**
	 * Same toggle pattern for the editor panel, closing the finishing effects and frames panels
	 * when it opens.
	 */
	public void onEditingBtn(View v){		
		if(filteredBitmap==null){
			Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show();
		}else{
			if(isEditing){
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				editorScroll.setVisibility(View.INVISIBLE);				
				
				slider.setVisibility(View.INVISIBLE);
			}
			else
			{
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.blend_mode_tap_color));
				
				finishingEffectsBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				framesBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				
				editorScroll.setVisibility(View.VISIBLE);
				slider.setVisibility(View.INVISIBLE);
				slider.setProgress(5);
				finesseScroll.setVisibility(View.INVISIBLE);
				frameScroll.setVisibility(View.INVISIBLE);
				isFrame=false;
				isFinishingEffects = false;
			}
			isEditing=!isEditing;
		}
	
	}
	
	/**
	 * Same toggle pattern for the frames panel. Frames use no slider, and closing this panel
	 * leaves the slider hidden as opening left it.
	 */
	public void onFramesBtn(View v)
	{
		if(filteredBitmap==null){
			Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show();
		}else{
		
			if(isFrame){
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				frameScroll.setVisibility(View.INVISIBLE);
			}
			else
			{	
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.blend_mode_tap_color));
				
				finishingEffectsBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				editorBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
				
				frameScroll.setVisibility(View.VISIBLE);
				
				slider.setVisibility(View.INVISIBLE);
				slider.setProgress(5);
				
				finesseScroll.setVisibility(View.INVISIBLE);
				
				editorScroll.setVisibility(View.INVISIBLE);
				
				isEditing = false;
				isFinishingEffects = false;
			}
			isFrame=!isFrame;
		}
	}
	
	/**
	 * Stores the tapped button's id as the mode read by ApplyFinesse, highlights the button, shows
	 * the slider and runs the effect at the current slider value. While a task is running, the tap
	 * only changes the mode and highlight, and the slider's next release uses the new mode.
	 */
	public void onSubFineseButton(View v){
		finesseMode = v.getId();
		//First reset the border color rests all the button in group
		resetSubFinesseBtn();
		//Give the border the overlay color and apply the filter.
		v.getBackground().setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.MULTIPLY);
		slider.setVisibility(View.VISIBLE);		
		if(!isRunning){
			try {
				new ApplyFinesse().execute(slider.getProgress());	
			} catch (Exception e) {				
				e.printStackTrace();
				Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_SHORT).show();
			}			
		}
	}
	
	/**
	 * Editor button 1 opens the crop screen instead of a task. Buttons 2 and 3 run without the
	 * slider, and the rest show the slider and use its value. Buttons 1 and 2 get no highlight,
	 * since they act once rather than staying selected.
	 */
	public void onSubEditorBtn(View v){
		editorMode = v.getId();
		//First reset the border color rests all the button in group
		resetSubEditorBtn();
		//Give the border the overlay color and apply the filter.
		if(v.getId() != R.id.sub_editor_button_1 && v.getId() != R.id.sub_editor_button_2)
			v.getBackground().setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.MULTIPLY);
		if(v.getId() == R.id.sub_editor_button_1){
			slider.setVisibility(View.INVISIBLE);
			runCropImage();
		}
		else{
			if(v.getId() == R.id.sub_editor_button_2 || v.getId() == R.id.sub_editor_button_3){
				slider.setVisibility(View.INVISIBLE);
			}
			else{
				slider.setVisibility(View.VISIBLE);
			}
			if(!isRunning){
				try {
					new ApplyEditor().execute(slider.getProgress());
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Stores the frame id for ApplyFrames, highlights the button and composites the frame at once;
	 * no strength value is involved.
	 */
	public void onSubFramesButton(View v){
		framesMode = v.getId();
		//First reset the border color rests all the button in group
		resetSubFramesBtn();
		//Give the border the overlay color and apply the filter.
		
		v.getBackground().setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.MULTIPLY);
		if(!isRunning){
			//FrameApplication
			try {
				new ApplyFrames().execute(0);	
			} catch (Exception e) {				
				e.printStackTrace();
				Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_SHORT).show();
			}			
		}
	}
	
	/**
	 * Commits the preview as the new base, so the next effect stacks on it. Without this step, the
	 * next effect is computed again from the old base and replaces the preview.
	 */
	public void onApplyBtn(View v){
		workingBitmap = filteredBitmap;
		Toast toast = Toast.makeText(context, "Effect Applied", Toast.LENGTH_SHORT);
		// The toast is centered, shifted down by 80*scaleY pixels.
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, (int) (80 * scaleY));
		toast.show();
	}
	
	/**
	 * Writes the base (not the preview) to a fixed file in the temp folder and opens the crop
	 * screen on that same path. onActivityResult then reads the cropped result back from
	 * croppedFilePath.
	 */
	private void runCropImage(){
		File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.InstafusionTemp");
		directory.mkdirs();
		if (!directory.exists()) {
			directory.mkdir();
		}
		//Save Working Bitmapon external sd card.
		saveImage();		
		//image path 
		croppedFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.InstafusionTemp" + "/editorcrop.jpg";
		//Intent created to start Cropping activity
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, croppedFilePath);
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 0);
		intent.putExtra(CropImage.ASPECT_Y, 0);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
	/**
	 * Overwrites the same editorcrop.jpg on every crop. When saving fails, a toast is shown and
	 * runCropImage still opens the crop screen.
	 */
	private void saveImage(){
		try {
			String filename = "editorcrop.jpg";
			File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.InstafusionTemp");
			File file = new File(directory, filename);
			Utils.saveJpeg(workingBitmap, file);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Cannot save image", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Applying effects like quicksharpness, boost, decolor etc to the image. 
	 */
	public class ApplyFinesse extends AsyncTask<Integer, Bitmap, String> {

		/**
		 * Disables every view in the main layout and raises the static flag before the background
		 * work starts, so no second effect can begin meanwhile.
		 */
		@Override
		protected void onPreExecute() {
			//Disable all views from the layout.
			//Then show progress.
			enableDisableViewGroup(mainLayout, false);
			effectProgress = ProgressDialog.show(context, null , "Processing ...");			
			isRunning = true;			
		}
			
		@Override
		protected String doInBackground(Integer... params) {	
			//Getting the count value from the slider
			int count = params[0];
			// Each case passes the base and the slider value to a Finesse method and publishes the
			// returned bitmap. Because the base is read rather than the preview, dragging to
			// another strength replaces the effect instead of compounding it. An id that matches
			// no case publishes nothing.
			switch(finesseMode){
			case R.id.sub_finesse_button_1:
				//SharpNess
				publishProgress(Finesse.Quicksharp(workingBitmap, count));			
				break;
			case R.id.sub_finesse_button_2:
				//Toneup
				publishProgress(Finesse.Toneup(workingBitmap, count));				
				break;
			case R.id.sub_finesse_button_3:
				//Goldify
				publishProgress(Finesse.Goldify(workingBitmap, count));				
				break;
			case R.id.sub_finesse_button_4:
				//Dim
				Bitmap dimTexture = BitmapFactory.decodeResource(context.getResources(), R.drawable.dim_filter);					
				dimTexture = Bitmap.createScaledBitmap(dimTexture, workingBitmap.getWidth(), workingBitmap.getHeight(),true);	
				publishProgress(Finesse.Dim(workingBitmap, dimTexture, count));
				break;
			case R.id.sub_finesse_button_5:
				//Boost
				publishProgress(Finesse.Boost(workingBitmap, count));
				break;
			case R.id.sub_finesse_button_6:
				//Decolor
				publishProgress(Finesse.Decolor(workingBitmap, count));
				break;
			case R.id.sub_finesse_button_7:
				//Reverse
				publishProgress(Finesse.Reverse(workingBitmap, count));
				break;
			}			
			return null;
		}
			
		@Override
		protected void onProgressUpdate(Bitmap... progress) {
			// Runs on the UI thread; the result becomes only the preview and waits for onApplyBtn
			// to become the base.
			filteredBitmap = progress[0];
			imageview.setImageBitmap(filteredBitmap);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Undoes the changes made in onPreExecute: re-enables the views, closes the dialog and
			// clears the flag.
			enableDisableViewGroup(mainLayout, true);
			effectProgress.dismiss();
			isRunning = false;			
		}		
	}
		
	/**
	 * Runs the editor actions off the UI thread, with the same disable, progress and flag handling
	 * as ApplyFinesse; editorMode chooses the action.
	 */
	public class ApplyEditor extends AsyncTask<Integer, Bitmap, String>{

		@Override
		protected void onPreExecute() {
			enableDisableViewGroup(mainLayout, false);
			effectProgress = ProgressDialog.show(context, null , "Processing ...");
			isRunning = true;
		}
			
		@Override
		protected String doInBackground(Integer... params) {
			//Getting the count value from the slider
			int count = params[0];
			switch(editorMode){
			case R.id.sub_editor_button_2:
				//Rotate
				workingBitmap = Editor.Rotate(workingBitmap);				
				publishProgress(workingBitmap);
				break;
			case R.id.sub_editor_button_3:
				//Enhance
				publishProgress(Editor.Enhance(workingBitmap, 12));
				break;		
			case R.id.sub_editor_button_4:
				//Brightness
				publishProgress(Editor.brightness(workingBitmap, count));
				break;		
			case R.id.sub_editor_button_5:
				//Contrast
				publishProgress(Editor.contrast(workingBitmap, count * 10));
				break;
			}
			return null;
		}
			
		@Override
		protected void onProgressUpdate(Bitmap... progress) {
			filteredBitmap = progress[0];
			imageview.setImageBitmap(filteredBitmap);
		}
		
		@Override
		protected void onPostExecute(String result) {
			enableDisableViewGroup(mainLayout, true);
			effectProgress.dismiss();
			isRunning = false;			
		}	
	}
	
	/**
	 * Loads the frame drawable chosen by framesMode and publishes it composited with the base
	 * through Editor.combineImages. The preview only becomes permanent after onApplyBtn, so
	 * picking another frame replaces the previous one.
	 */
	public class ApplyFrames extends AsyncTask<Integer, Bitmap, String>{

		/**
		 * Holds the decoded frame between the switch and the compositing call.
		 */
		Bitmap frames=null;
		@Override
		protected void onPreExecute() {
			//Disable all views from the layout.
			//Then show progress.
			enableDisableViewGroup(mainLayout, false);
			effectProgress = ProgressDialog.show(context, null , "Processing ...");			
			isRunning = true;
		}
			
		@Override
		protected String doInBackground(Integer... params) {
			switch(framesMode){
			case R.id.sub_frames_button_1:
				//Frame1
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame1); 
				break;
			case R.id.sub_frames_button_2:
				//Frame2
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame2); 
				break;
			case R.id.sub_frames_button_3:
				//Frame3
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame3); 
				break;
			case R.id.sub_frames_button_4:
				//Frame4
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame4); 
			break;
			case R.id.sub_frames_button_5:
				//Frame5
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame5); 
				break;
			case R.id.sub_frames_button_6:
				//Frame6
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame6); 
				break;
			case R.id.sub_frames_button_7:
				//Frame7
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame7); 
				break;
			case R.id.sub_frames_button_8:
				//Frame8
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame8); 
				break;
			case R.id.sub_frames_button_9:
				//Frame9
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame9); 
				break;
			case R.id.sub_frames_button_10:
				//Frame10
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame10);
				break;
			case R.id.sub_frames_button_11:
				//Frame11
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame11);
				break;
			case R.id.sub_frames_button_12:
				//Frame12
				frames=BitmapFactory.decodeResource(getResources(),R.drawable.frame12); 
				break;
			}
			publishProgress(Editor.combineImages(frames,workingBitmap));		
			return null;
		}
			
		@Override
		protected void onProgressUpdate(Bitmap... progress) {
			filteredBitmap = progress[0];
			imageview.setImageBitmap(filteredBitmap);
		}
		
		@Override
		protected void onPostExecute(String result) {
			enableDisableViewGroup(mainLayout, true);
			effectProgress.dismiss();
			isRunning = false;			
		}	
	}
	
	/**
	 * Effects are re-run only when the user releases the slider, not on every change. The editor
	 * task runs while the editor panel is open; in every other case, the finishing effects task
	 * runs with the last selected modes.
	 */
	public class SliderValueChanged implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Skipped while a task is running, so a release during processing is lost rather than
			// queued.
			if(isEditing){
				if(!isRunning){					
					try {
						new ApplyEditor().execute(seekBar.getProgress());
					} catch (Exception e) {
						Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}			
			}
			else{
				if(!isRunning){
					try {
						new ApplyFinesse().execute(seekBar.getProgress());
					} catch (Exception e) {
						Toast.makeText(context, "Low Memory Error! Please free memory and try again", Toast.LENGTH_SHORT).show();
					}
				}			
			}
		}
	}
	
	/**
	 * Enable and disable all views ViewGroup
	 * @param viewGroup
	 * @param enabled
	 */
	public void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
	    // Walks the tree depth first and enables or disables every descendant view; the group
	    // passed in keeps its own state.
	    int childCount = viewGroup.getChildCount();
	    for (int i = 0; i < childCount; i++) {
	        View view = viewGroup.getChildAt(i);
	        view.setEnabled(enabled);
	        if (view instanceof ViewGroup) {
	            enableDisableViewGroup((ViewGroup) view, enabled);
	        }
	    }
	}
	/**
	 * Immutable pair of a width and a height.
	 */
	public class Dimensions
	{
		public final int width;
		public final int height;
		
		public Dimensions(int width,int height)
		{
			this.width = width;
			this.height = height;
		}
	}
}
