/*
 * Shows the start screen and routes its three buttons to the blend, effects and editor screens,
 * each with the extra "from" set to "grid". On creation it resets the temp folder, scans external
 * storage through Utils, and computes scale ratios against a 480x800 base. The options menu opens
 * settings or the external Facebook, Play Store and YouTube links.
 */
package com.brinodex.instafusion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.brinodex.instafusion.helper.Utils;

import java.io.File;

public class HomeActivity extends Activity
{
	Context context;
	int width,height;
	float scaleX, scaleY;
	String regid;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1080x1920 display gives 2.25 and 2.4.
		scaleX = width / 480f;
		scaleY = height / 800f;
		context = this;
		setContentView(R.layout.activity_home);
		Utils.forceShowActionBarOverflowMenu(context);
		setTitle(context.getString(R.string.app_name));
		initialize();

	}
	private void initialize(){
		//Delete the temp folder, scan photos, then create the temp folder again
		Utils.deleteDir("/.InstafusionTemp");
		Utils.scanPhoto(new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString(), context);
		Utils.createTempDirectory("/.InstafusionTemp");


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_settings:
			showSettings();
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
		}
		return true;
	}
	private void showSettings(){
		Intent i=new Intent(HomeActivity.this,SettingsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	private void showFacebook(){
		// open FB app if it is installed
		try{
			// When starting the app scheme throws, the browser fallback below opens the web page
			// instead.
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
		// The store link is built from this app's package name.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(goToMarket);
		}catch(ActivityNotFoundException x){
			Toast.makeText(context, "Couldn't Launch the play store", Toast.LENGTH_SHORT).show();

		}
	}
	public void onBlend(View v){

		Intent i = new Intent(context,FetchPhotoActivity.class);
		// FetchPhotoActivity prefills its first slot only when "from" is "effects", so this value
		// makes it open with both slots empty.
		i.putExtra("from","grid");
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(i);
	}

	public void onEffects(View v){

		Intent i = new Intent(context,FilterActivity.class);
		i.putExtra("from","grid");
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(i);
	}
	
	public void onPhotoBooth(View v){

		Intent i = new Intent(context,EditorActivity.class);
		i.putExtra("from","grid");
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(i);
	}
}
