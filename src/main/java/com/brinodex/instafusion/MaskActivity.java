/*
 * Lets the user rub away parts of one picture laid over another, then saves the blended result
 * back to `MainActivity`. `initialize` takes the two bitmaps from `MainActivity`'s static fields
 * and sizes a `PaintView` from the first. Touches give the brush position, and `onDraw` cuts soft
 * circles out of the top layer. The toolbar methods drive the view through `setTouch`,
 * `setRadius`, `swap` and `reset`. `onDoneBtn` copies the view's drawing cache into whichever
 * static field matches the current swap state.
 */
package com.brinodex.instafusion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.brinodex.instafusion.helper.Utils;

public class MaskActivity extends ActionBarActivity implements OnClickListener {
	/**
	 * Ratios of the screen to a 480x800 reference layout: a 960-pixel-wide screen gives scaleX
	 * 2.0, so the 500-unit box in `initialize` becomes 1000 pixels.
	 */
	float scaleX, scaleY;
	private PaintView pv;
	private ImageButton eraserBtn;
	/**
	 * `isSwapped` mirrors `PaintView.isSwap` and decides in `onDoneBtn` which `MainActivity` image
	 * receives the result; `isEraser` tracks the eraser button's toggle.
	 */
	private boolean isSwapped = false, isEraser = false;

	private SeekBar slider;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mask);
		getSupportActionBar().hide();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		scaleX = width / 480f;
		scaleY = height / 800f;

		findViewById(R.id.mask_help).setOnClickListener(this);
		findViewById(R.id.mask_help_view).setOnClickListener(this);
		findViewById(R.id.mask_home).setOnClickListener(this);

		initialize();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mask, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mask_help_view:
			view.setVisibility(View.GONE);
			break;
		case R.id.mask_help:
			findViewById(R.id.mask_help_view).setVisibility(View.VISIBLE);
			break;
		case R.id.mask_home:
			Intent i = new Intent(this, MainActivity.class);
			// CLEAR_TOP ends the activities stacked above an existing `MainActivity` so the user
			// lands back on it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		}
	}

	private void initialize() {
		// The `PaintView` constructor takes `bmp1` as the top layer and `bmp2` as the bottom.
		Bitmap bmp1 = MainActivity.resizedImage1, bmp2 = MainActivity.resizedImage2;
		Dimension dim1 = findDim(bmp1, (int) (500 * scaleX), (int) (500 * scaleY));
		Dimension dim2 = findDim(bmp1, (int) (500 * scaleX),
				(int) (500 * scaleY));
		eraserBtn=(ImageButton) findViewById(R.id.mask_eraser_btn);
		RelativeLayout middleLayout = (RelativeLayout) findViewById(R.id.mask_middle_layout);
		pv = new PaintView(this, bmp1, bmp2, dim1, dim2);
		RelativeLayout.LayoutParams rel_pv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The view is sized exactly to `dim1`, the size of its bitmaps, so touch coordinates map
		// one-to-one onto bitmap pixels.
		rel_pv.width = dim1.width;
		rel_pv.height = dim1.height;
		rel_pv.topMargin = (int) (50 * scaleY);
		rel_pv.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pv.setLayoutParams(rel_pv);
		pv.setAdjustViewBounds(true);
		pv.setScaleType(ScaleType.FIT_CENTER);
		// The drawing cache is kept enabled so that `onDoneBtn` can read the finished composite
		// from it.
		pv.setDrawingCacheEnabled(true);
		pv.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0 /* any */, View.MeasureSpec.UNSPECIFIED));
		pv.layout(0, 0, pv.getMeasuredWidth(), pv.getMeasuredHeight());
		
		pv.buildDrawingCache(true);

		middleLayout.addView(pv);
		slider = (SeekBar) findViewById(R.id.mask_slider);
		slider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The radius changes only when the user releases the slider, and never drops below
				// 10: a progress of 4 gives radius 10, and 35 gives 35.
				if (slider.getProgress() < 10)
					pv.setRadius(10);
				else
					pv.setRadius(slider.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
	}

	private class Point {

		float x, y;

		@Override
		public String toString() {
			return x + ", " + y;
		}
	}

	private class PaintView extends ImageView implements OnTouchListener {
		/**
		 * The brush position starts at -100,-100, off the view, so no circle lands on visible
		 * pixels before the first touch.
		 */
		int X = -100, Y = -100;
		/**
		 * `bitmap1` is the bottom image and `bitmap2` the top, both scaled to `dim1`.
		 * `transparent` holds the top layer with its erased holes (canvas `c2`), and
		 * `transparent2` holds only the brush outline (canvas `c1`).
		 */
		Bitmap orgBitmap1, orgBitmap2, transparent, transparent2, bitmap1,
				bitmap2;
		Canvas c2, c1;
		private int touchAction;
		private int radius = 20;
		private boolean isErasing = false, isReset = false,
				isSwap = false, refreshView = false, hideCircle = false;
		Paint paint = new Paint(), paint2 = new Paint();
		private Dimension dim1;
		private Dimension dim2;

		@SuppressLint("ClickableViewAccessibility")
		public PaintView(Activity context, Bitmap topBmp, Bitmap bottomBmp,
				Dimension dim1, Dimension dim2) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
			this.setOnTouchListener(this);

			this.dim1 = dim1;
			this.dim2 = dim2;
			orgBitmap1 = bottomBmp;
			orgBitmap2 = topBmp;
			transparent = Bitmap.createBitmap(dim1.width, dim1.height,
					Config.ARGB_8888);
			transparent2 = Bitmap.createBitmap(dim1.width, dim1.height,
					Config.ARGB_8888);
			bitmap1 = Bitmap.createScaledBitmap(bottomBmp, dim1.width, dim1.height,
					true);
			bitmap2 = Bitmap.createScaledBitmap(topBmp, dim1.width, dim1.height,
					true);

			c2 = new Canvas();
			c2.setBitmap(transparent);
			c2.drawBitmap(bitmap2, 0, 0, paint);

			c1 = new Canvas(transparent2);
			// paint2 draws the brush outline, paint erases the top image
			paint2.setColor(Color.BLACK);

			paint2.setStrokeWidth(5);
			paint2.setStyle(Paint.Style.STROKE);

			// With alpha 0 and SRC_OUT, a circle drawn with this paint clears the pixels beneath
			// it, and the blur mask makes the hole's edge fade gradually.
			paint.setAlpha(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
			paint.setAntiAlias(true);
			paint.setMaskFilter(new BlurMaskFilter(15f,
					BlurMaskFilter.Blur.NORMAL));
		}

		private Point getDisplaySize(final Display display) {
			Point outSize = new Point();
			outSize.x = display.getWidth();
			outSize.y = display.getHeight();
			return outSize;
		}

		@Override
		public void onDraw(Canvas canvas) {
			if (hideCircle) {
				hideCircle = false;
				transparent2.eraseColor(Color.TRANSPARENT);
				c1.drawBitmap(transparent2, 0, 0, null);
			}

			// Each redraw while erasing cuts a circle at the last touch point, including the point
			// where the finger lifts. On MOVE, the outline layer is cleared first so that only one
			// ring follows the finger.
			if (isErasing) {
				c2.drawCircle(X, Y, radius, paint);
				if (touchAction == MotionEvent.ACTION_DOWN) {
					c1.drawCircle(X, Y, radius + 5, paint2);
				} else if (touchAction == MotionEvent.ACTION_MOVE) {
					transparent2.eraseColor(Color.TRANSPARENT);
					c1.drawBitmap(transparent2, 0, 0, null);
					c1.drawCircle(X, Y, radius + 5, paint2);
				}
			}

			// Layer order is bottom image, then outline ring, then the top image with its holes,
			// so the bottom shows wherever the top has been erased.
			canvas.drawBitmap(bitmap1, 0, 0, null);

			canvas.drawBitmap(transparent2, 0, 0, null);
			canvas.drawBitmap(transparent, 0, 0, null);
			if (isReset) {
				isReset = false;
				transparent.eraseColor(Color.TRANSPARENT);
				c2.drawBitmap(bitmap2, 0, 0, null);
			}

			// After a swap, the new top image is painted into the layer and drawn again, so the
			// exchange appears in this same frame.
			if (refreshView) {
				c2.drawBitmap(bitmap2, 0, 0, null);
				canvas.drawBitmap(transparent, 0, 0, null);
				refreshView = false;
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (isErasing) {
				X = (int) event.getX();
				Y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchAction = MotionEvent.ACTION_DOWN;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					touchAction = MotionEvent.ACTION_MOVE;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					touchAction = MotionEvent.ACTION_UP;
				}

				invalidate();
			}
			return true;
		}
		
		/**
		 * Setting this flag makes the next `onDraw` clear the brush ring, so the ring stays out of
		 * the saved picture.
		 */
		private void hideCircle() {
			hideCircle = true;
			invalidate();
		}

		public void setRadius(int radius) {
			this.radius = radius;
		}

		/**
		 * The flag is handled at the end of `onDraw`. The top layer is refilled with the unerased
		 * top image after the current frame has been drawn.
		 */
		public void reset() {
			isReset = true;
			X = Y = -100;
			invalidate();
		}

		public void setTouch(boolean erasing) {
			isErasing = erasing;
		}

		/**
		 * Both branches exchange the two bitmaps; they differ only in which value they give
		 * `isSwap`, which simply toggles.
		 */
		public void swap() {
			if (isSwap) {
				Bitmap temp = bitmap1;
				bitmap1 = bitmap2;
				bitmap2 = temp;
				isSwap = false;
			} else {
				Bitmap temp = bitmap1;
				bitmap1 = bitmap2;
				bitmap2 = temp;
				isSwap = true;
			}
			X = Y = -100;
			refreshView = true;
			invalidate();
		}
	}

	/**
	 * An immutable width and height pair in pixels.
	 */
	public class Dimension {
		public final int width;
		public final int height;

		public Dimension(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public void onBackBtn(View v) {
		doBack();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit");
		builder.setMessage("Are you sure?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// RESULT_CANCELED finishes without writing to `MainActivity`'s images.
						setResult(RESULT_CANCELED);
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

	public void onSwapBtn(View v) {
		isSwapped = !isSwapped;
		pv.swap();
	}

	public void onDoneBtn(View v) {
		// The button is disabled to block a second tap while the bitmap is copied, and re-enabled
		// if the copy fails.
		v.setEnabled(false);
		try {
			pv.hideCircle();
			Bitmap b = Bitmap.createBitmap(pv.getDrawingCache());
			pv.setDrawingCacheEnabled(false);
			if (isSwapped) {
				MainActivity.resizedImage2 = b
						.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				MainActivity.resizedImage1 = b
						.copy(Bitmap.Config.ARGB_8888, true);
			}
			Intent returnIntent = new Intent();
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		} catch (Exception | OutOfMemoryError e) {
			v.setEnabled(true);
			pv.setDrawingCacheEnabled(true);
			Utils.toast(this,
					"Low Memory Error! Please free memory and try again");
			e.printStackTrace();
		}
	}

	public void onEraserBtn(View v) {
		if (!isEraser) {
			eraserBtn.setSelected(true);
			isEraser=true;
			pv.setTouch(true);
		} else {
			eraserBtn.setSelected(false);
			isEraser=false;
			pv.setTouch(false);
		}
	}

	public void onResetBtn(View v) {
		pv.reset();
	}

	/**
	 * This returns a size for the bitmap that keeps its aspect ratio, with integer division
	 * truncating. For a 1000x500 bitmap with `width` and `height` of 500, the landscape branch
	 * gives fitHeight 500*500/1000 = 250 and fitWidth 500. For a 600x900 bitmap, it gives fitWidth
	 * 600*500/900 = 333 and fitHeight 500.
	 */
	private Dimension findDim(Bitmap bitmap, int width, int height) {

		int fitHeight = bitmap.getHeight();
		int fitWidth = bitmap.getWidth();

		// Square bitmaps take the else branch.
		if (fitHeight < fitWidth) {

			fitHeight = (fitHeight * height) / fitWidth;
			fitWidth = height;
		} else {
			fitWidth = (fitWidth * width) / fitHeight;
			fitHeight = width;
		}

		return new Dimension(fitWidth, fitHeight);
	}
}
