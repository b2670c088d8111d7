package com.brinodex.instafusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.brinodex.instafusion.helper.Utils;

import java.io.ByteArrayOutputStream;

/**
 * The effects screen. It holds one image: the one its caller gives ("from" blend or editor), or,
 * started empty, the one picked with a tap on the image. It hands the image on to blending with a
 * second photo, to the photo booth or to sharing.
 */
public class FilterActivity extends Activity implements ImageChooserListener
{
	Context context;
	private ImageView imageView;
	private ImageChooserManager imageChooserManager;

	private Bitmap image = null;
	private int orgWidth, orgHeight;
	private String hqImage1;
	private int hqOrientation1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_filter);
		imageView = (ImageView) findViewById(R.id.filter_image_view);

		Intent intent = getIntent();
		String from = intent.getStringExtra("from");
		hqImage1 = intent.getStringExtra("HQImage1");
		hqOrientation1 = intent.getIntExtra("HQOrientation1", 0);
		if ("blend".equals(from))
		{
			show(intent.getByteArrayExtra("BlendedBitmap"), intent.getIntExtra("OrgWidth", 0), intent.getIntExtra("OrgHeight", 0));
		}
		else if ("editor".equals(from) && intent.getBooleanExtra("hasImage", false))
		{
			show(intent.getByteArrayExtra("image"), intent.getIntExtra("width", 0), intent.getIntExtra("height", 0));
		}
	}

	private void show(byte[] bytes, int width, int height)
	{
		image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		orgWidth = width;
		orgHeight = height;
		imageView.setImageBitmap(image);
	}

	/** Without an image, a tap picks one from the gallery. */
	public void onImageView(View v)
	{
		if (image == null)
		{
			imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, ".InstafusionTemp", true);
			imageChooserManager.setImageChooserListener(this);
			try
			{
				imageChooserManager.choose();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK && requestCode == ChooserType.REQUEST_PICK_PICTURE && imageChooserManager != null)
		{
			imageChooserManager.submit(requestCode, data);
		}
	}

	@Override
	public void onImageChosen(final ChosenImage chosen)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				image = Utils.getScaledBitmap(context, chosen.getFileThumbnail());
				orgWidth = image.getWidth();
				orgHeight = image.getHeight();
				// 1 for landscape, 2 for portrait or square, as the other screens count it
				hqOrientation1 = orgHeight < orgWidth ? 1 : 2;
				hqImage1 = chosen.getFilePathOriginal();
				imageView.setImageBitmap(image);
			}
		});
	}

	@Override
	public void onError(final String reason)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Blend the image with a second photo: it becomes photo 1 of the fetching screen. */
	public void onBlendBtn(View v)
	{
		Intent intent = handOff(FetchPhotoActivity.class, "image1");
		if (intent != null)
		{
			intent.putExtra("from", "effects").putExtra("orientation1", hqOrientation1).putExtra("hq1", hqImage1);
			intent.putExtra("hasImage", true);
			startActivity(intent);
		}
	}

	public void onPhotoBoothBtn(View v)
	{
		Intent intent = handOff(EditorActivity.class, "BlendedBitmap");
		if (intent != null)
		{
			intent.putExtra("from", "effects").putExtra("HQImage1", hqImage1).putExtra("HQOrientation1", hqOrientation1);
			startActivity(intent);
		}
	}

	public void onShareBtn(View v)
	{
		Intent intent = handOff(ShareActivity.class, "BlendedBitmap");
		if (intent != null)
		{
			startActivity(intent);
		}
	}

	/**
	 * The intent to the screen with the image (as a JPEG under the given name) and its size, or
	 * null and a toast without an image.
	 */
	private Intent handOff(Class<?> screen, String imageExtra)
	{
		if (image == null)
		{
			Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show();
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		Intent intent = new Intent(context, screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(imageExtra, stream.toByteArray());
		intent.putExtra("OrgWidth", orgWidth);
		intent.putExtra("OrgHeight", orgHeight);
		return intent;
	}
}
