/*
 * Paints finger strokes onto a shared bitmap, and can switch to a mode where touches pan and
 * pinch-zoom the view itself. setCacheBitmap must run first: init takes the bitmap from
 * PaintActivity.drawpadcache, wraps it in cacheCanvas, copies it into baseBitmap and sets up the
 * shared paint. In draw mode, action_draw grows a MycustomPath from touch samples, and onDraw
 * shows cacheBitmap plus that stroke. On finger up the stroke is baked into the cache and appended
 * to paths. Undo and redo move strokes between paths and undoPaths and rebuild the cache from
 * baseBitmap; ClearMemory and clearScreen reset that base.
 */
package com.belnodex.paintmaster;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.belnodex.paintmaster.network.MycustomPath;

import java.io.IOException;
import java.util.ArrayList;

public class DrawPadView extends View
{

	/**
	 * Minimum movement in pixels, on either axis, before a touch sample adds a curve segment;
	 * smaller jitter is dropped.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	public static final int PEN = 1;
	public static final int PAIL = 2;
	/**
	 * Set by action_draw when a move event added a segment, and reset at the start of every event
	 * it handles.
	 */
	boolean drawn = false;

	boolean detached = false;


	/**
	 * Receives events only while mode is ZOOM; its listener updates scaleFactor and the view's
	 * scale.
	 */
	private ScaleGestureDetector detector =  new ScaleGestureDetector(getContext(), new ScaleListener());
	private static float MIN_ZOOM = 1f;
	private static float MAX_ZOOM = 5.0f;
	private float scaleFactor = 1.0f;
	private static int NONE = 0;
	private static int DRAG = 1;
	private static int ZOOM = 2;

	private static final float AXIS_X_MIN = -1f;
	private static final float AXIS_X_MAX = 1f;
	private static final float AXIS_Y_MIN = -1f;
	private static final float AXIS_Y_MAX = 1f;

	/**
	 * One of NONE, DRAG or ZOOM, set by onZoomAndDragMotion from the pointer actions.
	 */
	private int mode;
	/**
	 * Touch point minus the previous translation at finger down, so subtracting it from a later
	 * point gives the full translation.
	 */
	private float startX = 0f;
	private float startY = 0f;

	private float translateX = 0f;
	private float translateY = 0f;

	/**
	 * Translation kept from earlier gestures, so a new drag continues from where the last one left
	 * the view.
	 */
	private float previousTranslateX = 0f;
	private float previousTranslateY = 0f;

	private boolean dragged;

	/**
	 * Position from layout, restored when the zoom returns to 1x.
	 */
	private float originX;
	private float originY;
	private float padtop;
	private float padbottom;

	private View mView;

	private boolean erase = false;
	boolean zoom = false;


	/**
	 * Last touch sample, used as the control point of the next quadratic segment.
	 */
	private float pX;
	private float pY;

	private Canvas pcanvas;
	private Canvas cacheCanvas;
	private Bitmap cacheBitmap;
	/** The picture the finished strokes are laid on, for rebuilding cacheBitmap on undo and redo. */
	private Bitmap baseBitmap;
	private Paint paint;
	/**
	 * Paint that onDraw uses for cacheBitmap; it stays null until ClearMemory creates it, and
	 * drawBitmap accepts a null paint.
	 */
	private Paint BitmapPaint;
	/**
	 * Static, so width and style are shared by every DrawPadView and outlive any one instance.
	 */
	private static int paintWidth = 10;
	private static Paint.Style paintStyle = Paint.Style.STROKE;

	/**
	 * Stroke being drawn; drawpaths shows it only while it is not yet in paths.
	 */
	private MycustomPath path = null;
	float touchX, touchY;
	private int height = getContext().getResources().getDisplayMetrics().heightPixels;
	private int width = getContext().getResources().getDisplayMetrics().widthPixels;

	private int paintColor = Color.RED;
	private MediaPlayer mediaPlayer;

	/**
	 * Stroke opacity in the 0–255 range; the accessors convert to and from a 0–100 percentage.
	 */
	private int paint_alpha = 255;


	public DrawPadView(Context context) {
		super(context);
	}

	public DrawPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Finished strokes in drawing order; undo moves the last one to undoPaths and redo moves it
	 * back.
	 */
	ArrayList<MycustomPath> undoPaths = new ArrayList<>();
	ArrayList<MycustomPath> paths = new ArrayList<>();


	/**
	 * Records the laid-out position so the pinch handler can put the view back at 1x. mView is set
	 * here, so clearScreen and zoom need a completed layout.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mView = this;
		originX = getX();
		originY = getY();
		setWillNotDraw(false);
		padbottom = getBottom();
		padtop = getTop();

	}

	/**
	 * Needs PaintActivity.drawpadcache to be set, and replaces cacheBitmap with it. The starting
	 * path goes into paths, so drawpaths never shows it.
	 */
	private void init() {

		cacheBitmap = PaintActivity.drawpadcache;
		cacheCanvas=new Canvas(cacheBitmap);
		// Snapshot taken before any stroke; undo and redo lay strokes over this, not over the live
		// cache.
		baseBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);


		pcanvas = new Canvas();
		pcanvas.scale(1f,1f);
		pcanvas.translate(0,0);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setAlpha(255);

		path = new MycustomPath();
		path.setColor(Color.RED);
		paths.add(path);

		updatePaint();
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor afd = getContext().getAssets().openFd("brushstroke.wav");
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(getContext(), R.raw.brushstroke);

			afd.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				DrawPadView.this.mediaPlayer.isLooping();
			}
		});
	}

	/**
	 * Applies the current color, style and width to the shared paint. In erase mode the shader
	 * tiles the background drawable in place of the flat color.
	 */
	private void updatePaint() {

		paint.setColor(paintColor);
		paint.setStyle(paintStyle);
		paint.setStrokeWidth(paintWidth);


		if (erase){
			paint.setShader(Myerase());

		}else {

			paint.setShader(null);
		}
	}

	/**
	 * Erasing draws with CLEAR, which turns touched cache pixels transparent. Turning erase off
	 * removes the transfer mode; updatePaint has already dropped the shader.
	 */
	public void setErase(boolean isErase){
		erase=isErase;
		updatePaint();
		if (erase) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paint.setColor(Color.TRANSPARENT);
			paint.setShader(Myerase());

		} else {
			paint.setXfermode(null);
		}
	}

	public void setZoom(boolean isZoom){
		zoom=isZoom;
	}

	/**
	 * Routes each event to panning and zoom when the zoom flag is set, otherwise to stroke
	 * drawing; both paths consume the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (zoom) {
					onZoomAndDragMotion(event);
					return true;
				} else
					return action_draw(event);

	}

	/**
	 * Because the cache is laid over white, transparent pixels such as erased areas come out white
	 * in the returned copy.
	 */
	public Bitmap getBitmap(){


		Bitmap returnedBitmap = getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
		//Fill a copy of the drawing cache with a white background and draw the cache over it
		Canvas canvas = new Canvas(returnedBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(getDrawingCache(), 0f, 0f, null);

		return returnedBitmap;
	}

	/**
	 * Draws the baked strokes first, then the in-progress stroke on top, so the live stroke is
	 * visible before finger up.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, BitmapPaint);
		}

		drawpaths(canvas);



	}
	/**
	 * Draws with the color, width and alpha that setPaintforPath stored on the stroke, writing
	 * them into the shared paint first.
	 */
	private void drawpaths(Canvas canvas) {

		if (!paths.contains(path) && path!=null) {

			paint.setColor(path.getColor());
			paint.setStrokeWidth(path.getStrokewidth());
			paint.setAlpha(path.getAlpha());
			canvas.drawPath(path, paint);
		}

	}

	/**
	 * Clears both stroke lists, so nothing can be undone or redone past this point. Draws
	 * cacheBitmap onto the given canvas at the cache's own size and makes the current cache the
	 * new base for undo. It also creates BitmapPaint, which onDraw then uses with filtering and
	 * dithering.
	 */
	public  void ClearMemory(Canvas canvas) {



		paths.clear();
		undoPaths.clear();
		BitmapPaint = new Paint(Paint.DITHER_FLAG);
		BitmapPaint.setAntiAlias(true);
		BitmapPaint.setFilterBitmap(true);
		BitmapPaint.setDither(true);

		Rect dst = new Rect(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight());
		canvas.drawBitmap(cacheBitmap, null, dst,null);
		baseBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);
		Runtime.getRuntime().gc();
	}

	/**
	 * Converts the stored 0–255 opacity to a percentage: 255 gives 100, and 128 gives round(50.2)
	 * = 50.
	 */
	public int getPaint_alpha() {
		return Math.round((float) paint_alpha/255 *100) ;
	}

	/**
	 * Takes a percentage and stores 0–255: 50 gives round(127.5) = 128, which reads back as 50.
	 * The color is set before the alpha because setColor also replaces the alpha channel.
	 */
	public void setPaint_alpha(int paint_alpha) {


		this.paint_alpha = Math.round((float) paint_alpha/100 *255);
		paint.setColor(paintColor);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setAlpha(this.paint_alpha);
	}

	/**
	 * Drops the current stroke and moves the newest finished one to undoPaths, then rebuilds the
	 * cache without it. With an empty paths list only the current stroke is dropped.
	 */
	public void onClickUndo () {
		path = null;
		if (paths.size()>0)
		{
			undoPaths.add(paths.remove(paths.size()-1));
			redrawCache(cacheCanvas, baseBitmap, paths);
			invalidate();
		}

	}

	/**
	 * Puts the most recently undone stroke back on top of paths and rebuilds the cache; with
	 * nothing to redo it only redraws.
	 */
	public void onClickRedo (){
		if (undoPaths.size()>0)
		{
			paths.add(undoPaths.remove(undoPaths.size()-1));
			redrawCache(cacheCanvas, baseBitmap, paths);
		}
		invalidate();
	}

	/**
	 * Lays the strokes in paths on the base picture again, each with the paint it was drawn with.
	 * DrawPad11 uses it too.
	 */
	static void redrawCache(Canvas cacheCanvas, Bitmap baseBitmap, ArrayList<MycustomPath> paths) {
		// Clearing first matters: the base bitmap may hold transparent areas, and drawing it over
		// old content would leave undone strokes visible there.
		cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		cacheCanvas.drawBitmap(baseBitmap, 0, 0, null);
		for (MycustomPath stroke : paths) {
			if (stroke.getMyPaint() != null)
				cacheCanvas.drawPath(stroke, stroke.getMyPaint());
		}
	}

	/**
	 * Affects the next stroke; finished strokes keep the copy of the paint taken at finger up.
	 */
	public void setColor(int color){
		paintColor = color;
		updatePaint();

	}

	public void setPaintWidth(int width)
	{
		paintWidth = width;
		updatePaint();
	}

	/**
	 * PEN draws outlines and PAIL fills the area the stroke encloses; any other value keeps the
	 * current style.
	 */
	public void setStyle(int style)
	{
		switch(style){
			case PEN:
				paintStyle = Paint.Style.STROKE;
				break;
			case PAIL:
				paintStyle = Paint.Style.FILL;
				break;
		}

		updatePaint();
	}

	/**
	 * Does nothing until init has run, since init creates pcanvas, and needs mView from
	 * onSizeChanged. Replaces the shared PaintActivity.drawpadcache with a blank bitmap the size
	 * of the view and points cacheCanvas at it, so the old picture and all undo history are gone.
	 */
	public void clearScreen() {
			if (pcanvas != null) {
				paths.clear();
				undoPaths.clear();
				if (path != null)
					path.reset();
				path = null;

				PaintActivity.drawpadcache = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
				cacheBitmap = PaintActivity.drawpadcache;
				cacheCanvas.setBitmap(cacheBitmap);
				baseBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);

				Runtime.getRuntime().gc();
				invalidate();

			}
	}
	/**
	 * Decodes the background drawable on every call and tiles it mirrored as a shader.
	 */
	public BitmapShader Myerase()
	{
		Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.activity_paint_bg);
		return new BitmapShader(bmp,
				Shader.TileMode.MIRROR,
				Shader.TileMode.MIRROR);
	}

	/**
	 * Adds a segment only if the point moved at least TOUCH_TOLERANCE from the last sample. The
	 * curve bends through the last sample and ends at the midpoint.
	 */
	private void touchMove(float x, float y) {
		float dx = Math.abs(x - pX);
		float dy = Math.abs(y - pY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			path.quadTo(pX, pY, (x + pX)/2, (y + pY)/2);
			pX = x;
			pY = y;
		}
	}

	/**
	 * Builds one stroke per gesture: down starts a new path with the current settings, moves
	 * extend it with smoothed curves, and up commits it.
	 */
	private boolean action_draw(MotionEvent event) {

		drawn = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path = new MycustomPath();
				setPaintforPath(path);
				path.moveTo(event.getX(), event.getY());
				touchX = event.getX();
				touchY = event.getY();
				pX = event.getX();
				pY = event.getY();
				touchMove(touchX+0.8f,touchY+0.8f);
				break;
			case MotionEvent.ACTION_MOVE:
				try {
					// Plays the brush sound while the finger moves; any failure of the player is
					// only logged.
					if (!mediaPlayer.isPlaying())
				mediaPlayer.start();
				} catch (Exception e){
					e.printStackTrace();
				}



				// Distances are measured from the down point, not from the last sample. Once the
				// finger is more than 4 px from where it started, every move adds a segment.
				// Example: after a down at (100,100), a move to (103,100) adds nothing. A move to
				// (106,100) adds a curve controlled by (100,100) ending at (103,100), and pX
				// becomes 106.
				float dx = Math.abs(event.getX() - touchX);
				float dy = Math.abs(event.getY() - touchY);
				if (dx > TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) {
					path.quadTo(pX, pY, (event.getX() + pX)/2, (event.getY() + pY)/2);

					pX = event.getX();
					pY = event.getY();
					drawn = true;
				}

				break;
			case MotionEvent.ACTION_UP:
				try {
				// Stops the sound at finger up; errors are ignored.
				mediaPlayer.pause();
				} catch (Exception e){}

				// Baking the stroke into the cache before adding it to paths keeps drawpaths from
				// drawing it a second time. Its own copy of the paint lets undo and redo draw it again.
				path.setMyPaint(new Paint(paint));
				cacheCanvas.drawPath(path, paint);
				paths.add(path);
				break;
		}

		invalidate();
		return true;
	}


	/**
	 * Pans the whole view by translation while zoomed, and hands events to the scale detector once
	 * a second finger is down.
	 */
	private void onZoomAndDragMotion(MotionEvent event) {

		int action = (event.getAction() & MotionEvent.ACTION_MASK);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				//x and y coordinates of the touch-point
				startX = event.getX() - previousTranslateX;
				startY = event.getY() - previousTranslateY;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					translateX = event.getX() - startX;
					translateY = event.getY() - startY;
					//distance between the first finger's coordinates (startX and startY) and the current coordinates; the dragged flag is set when this distance is greater than zero
					double distance = Math.sqrt(Math.pow(event.getX() - (startX + previousTranslateX), 2) + Math.pow(event.getY() - (startY + previousTranslateY), 2));
					if (distance > 0) {
						dragged = true;
						// At 1x the view is not moved, so panning only works while zoomed.
						if (scaleFactor != 1f) {
							mView.setTranslationY(translateY);
							mView.setTranslationX(translateX);
						}
					}
				}



				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only a second finger switches to ZOOM, so the detector sees events from then
				// until a pointer goes up.
				mode = ZOOM;
				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				dragged = false;
				//All fingers went up, so let's save the value of translateX and translateY into previousTranslateX and previousTranslateY
				previousTranslateX = translateX;
				previousTranslateY = translateY;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the zoom and keeps the current translation for
				// the next drag.
				mode = NONE;
				previousTranslateX = translateX;
				previousTranslateY = translateY;
				break;
		}
		if (mode == ZOOM) {
			detector.onTouchEvent(event);
		} else if ((mode == DRAG && scaleFactor != 1f) && dragged) {

			invalidate();
		}



	}

	private class ScaleListener
			extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override

		public boolean onScale(ScaleGestureDetector detector) {

			// Zoom

			scaleFactor *= detector.getScaleFactor();

			// Clamps the running product: at 4.0, a pinch step of 1.5 gives 6.0, which is stored
			// as 5.0. Shrinking stops at 1.0.
			scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));
			mView.setScaleX(scaleFactor);
			mView.setScaleY(scaleFactor);

			pcanvas.scale(scaleFactor,scaleFactor,0,0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Raises the view's elevation so the scaled view draws above its siblings.
				mView.setTranslationZ(100);
			}


			invalidate();

			// Back at 1x, the view returns to its laid-out position.
			if (scaleFactor == 1) {
				mView.setX(originX);
				mView.setY(originY);
			}

			return true;
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
		mediaPlayer.release();
	}

	/**
	 * Copies the current width, color and 0–255 alpha onto a new stroke, so drawpaths can show it
	 * while in progress.
	 */
	public void setPaintforPath (MycustomPath path){
		path.setStrokewidth(paint.getStrokeWidth());
		path.setColor(paintColor);
		path.setAlpha(paint_alpha);
	}

	public Bitmap getCacheBitmap() {
		return cacheBitmap;
	}

	/**
	 * Starts drawing setup; init then replaces the bitmap given here with
	 * PaintActivity.drawpadcache.
	 */
	public void setCacheBitmap(Bitmap cacheBitmap) {
		this.cacheBitmap = cacheBitmap;
		init();
	}
}
