/*
 * A drawing view: single-finger strokes are drawn on a cached bitmap, or, when zoom is on, the
 * gestures scale and move the view itself instead. setCacheBitmap must run before any touch,
 * because it calls init, which builds the paint, cacheCanvas, baseBitmap and media player that the
 * touch, undo and detach code all use. Each finished stroke is baked into cacheBitmap through
 * cacheCanvas and also kept in paths, and onDraw paints the cache and then every path. Undo and
 * redo move strokes between paths and undoPath. They then rebuild the cache from baseBitmap, the
 * snapshot taken at init, clear or ClearMemory.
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

public class DrawPad11 extends View {
    private static final float AXIS_X_MIN = -1.0f;
    private static final float AXIS_X_MAX = 1.0f;
    private static final float AXIS_Y_MIN = -1.0f;
    private static final float AXIS_Y_MAX = 1.0f;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Static, so the style and width are shared by every instance of this view; updatePaint copies
     * them into the paint.
     */
    private static Paint.Style paintStyle = Paint.Style.STROKE;
    private static int paintWidth = 2;
    private int mode = NONE;
    private static float MIN_ZOOM = 1.0f;
    private static float MAX_ZOOM = 5.0f;
    public final static int PEN = 1;
    public final static int PAIL = 2;
    private ScaleGestureDetector detector = new ScaleGestureDetector(getContext(), new ScaleListener());
    private Paint paint;
    private Bitmap cacheBitmap;
    /** The picture the finished strokes are laid on, for rebuilding cacheBitmap on undo and redo. */
    private Bitmap baseBitmap;
    private Canvas cacheCanvas;
    private Paint BitmapPaint;
    private Canvas pcanvas;
    boolean drawn = false;
    boolean detached = false;
    private float scaleFactor = 1.f;
    /**
     * Last touch point, used as the control point of the next quadTo segment.
     */
    float pX, pY;
    float touchX;
    float touchY;
    private float startX = 0f;
    private float startY = 0f;
    private float translateX = 0f;
    private float translateY = 0f;
    private float previousTranslateX = 0f;
    private float previousTranslateY = 0f;
    private boolean dragged;
    private boolean erase = false;
    boolean zoom = false;
    private MycustomPath path = null;
    private View mView;
    private int height = (this.getContext().getResources().getDisplayMetrics().heightPixels);
    private int width = (this.getContext().getResources().getDisplayMetrics().widthPixels);
    private int paintColor = Color.RED;
    /**
     * Opacity on the 0–255 scale; getPaint_alpha and setPaint_alpha expose it as a 0–100
     * percentage.
     */
    private int paint_alpha = 0xFF;
    MycustomPath mycustomPath;
    /**
     * Strokes removed by undo, newest last; redo takes from the end.
     */
    ArrayList<MycustomPath> undoPath = new ArrayList<MycustomPath>();
    ArrayList<MycustomPath> paths = new ArrayList<MycustomPath>();
    private MediaPlayer mediaPlayer;
    private float originX;
    private float padbottom;
    private float originY;
    private float padtop;

    public DrawPad11(Context context) {
        super(context);

    }

    public DrawPad11(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // mView is first set here; clearScreen and the zoom code use it, so they expect the view
        // to have been laid out.
        mView = this;
        // The position the view is restored to when the zoom returns to 1x.
        originX = this.getX();
        originY = this.getY();
        this.setWillNotDraw(false);
        padbottom = this.getBottom();
        padtop = this.getTop();


    }

    private void init() {
        // The bitmap drawn on is the activity's shared drawpadcache; cacheCanvas writes straight
        // into it.
        cacheBitmap = PaintActivity.drawpadcache;
        cacheCanvas = new Canvas(cacheBitmap);
        // Immutable snapshot that undo and redo rebuild the cache from, so strokes made before
        // init cannot be undone.
        baseBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);





        // pcanvas has no bitmap; clearScreen treats it being non-null as the sign that init has
        // run.
        pcanvas = new Canvas();
        pcanvas.scale(1.f, 1.f);
        pcanvas.translate(0, 0);
        paint = new Paint(
                Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setAlpha(0xFF);
        path = new MycustomPath();
        path.setColor(Color.RED);
        // This empty starting path is an entry in paths, so undo can remove it like a stroke.
        paths.add(path);
        updatePaint();


        //mediaplayer
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getContext().getAssets().openFd("brushstroke.wav");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.release();
            // The player kept is the one MediaPlayer.create builds from the raw resource; the
            // asset descriptor only serves the first, released player. If openFd throws, the new
            // unprepared player from above stays in place.
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.brushstroke);
            afd.close();


        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.isLooping();
            }
        });
    }


    /**
     * Paint.setColor also sets alpha from the color, so after this the shared paint's alpha comes
     * from paintColor, not paint_alpha.
     */
    private void updatePaint() {

        paint.setColor(paintColor);
        paint.setStyle(paintStyle);
        paint.setStrokeWidth(paintWidth);
        if (erase) {
            // Erasing paints the background drawable through a mirrored shader instead of clearing
            // pixels, so erased areas show that picture.
            paint.setShader(Myerase());
        } else paint.setShader(null);
    }

    public void setErase(boolean erase) {
        this.erase = erase;

        updatePaint();

        // Nothing in this class sets an Xfermode; turning erase off only clears any that was set.
        if (!this.erase)
            paint.setXfermode(null);
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (zoom) {
            onZoomAndDragMotion(event);
            return true;
        } else {
            return action_draw(event);
        }
    }


    /**
     * Result is the drawing cache composited over solid white, so transparent parts become white;
     * the first copy is needed only for its size and mutability.
     */
    public Bitmap getBitmap() {


        Bitmap bm = this.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        Canvas cv = new Canvas(bm);
        cv.drawColor(Color.WHITE);
        cv.drawBitmap(this.getDrawingCache(), 0, 0, null);
        return bm;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawpaths(canvas);

    }


    /**
     * The cache bitmap goes down first, then the recorded paths on top. Each path is drawn with
     * its own paint, given the path's width, color and alpha, so the shared paint keeps the
     * current settings.
     */
    private void drawpaths(Canvas canvas) {
        // BitmapPaint stays null until ClearMemory runs; drawBitmap accepts a null paint.
        if (cacheBitmap != null)
            canvas.drawBitmap(cacheBitmap, 0, 0, BitmapPaint);
        for (MycustomPath stroke : paths) {
            if (stroke.getMyPaint() != null) {
                stroke.getMyPaint().setColor(stroke.getColor());
                stroke.getMyPaint().setStrokeWidth(stroke.getStrokewidth());
                stroke.getMyPaint().setAlpha(stroke.getAlpha());
                canvas.drawPath(stroke, stroke.getMyPaint());
            }
        }


    }

    /**
     * Empties both stroke lists and draws the cache onto the given canvas. Then it re-snapshots
     * baseBitmap, so later undo rebuilds start from the current picture.
     */
    public void ClearMemory(Canvas canvas) {
        paths.clear();
        undoPath.clear();
        BitmapPaint = new Paint(Paint.DITHER_FLAG);
        BitmapPaint.setAntiAlias(true);
        BitmapPaint.setFilterBitmap(true);
        BitmapPaint.setDither(true);
        Rect rect = new Rect(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight());
        canvas.drawBitmap(cacheBitmap, null, rect, null);
        baseBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);

        Runtime.getRuntime().gc();

    }

    public int getPaint_alpha() {
        // Example: 128 gives 128/255*100 = 50.2, rounded to 50.
        return Math.round((float) paint_alpha / 255 * 100);
    }

    public void setPaint_alpha(int newAlpha) {
        // Example: 50 gives 50/100*255 = 127.5, which Math.round makes 128.
        paint_alpha = Math.round((float) newAlpha / 100 * 255);
        paint.setColor(paintColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        paint.setAntiAlias(true);
        // setAlpha must follow setColor, because setColor resets the alpha.
        paint.setAlpha(paint_alpha);
    }

    public void onClickUndo() {
        // The newest stroke is kept whole in undoPath for redo; path no longer points at it.
        path = null;

        // With no strokes left, nothing changes and no redraw is requested.
        if (paths.size() > 0) {

            undoPath.add(paths.remove(paths.size() - 1));
            // The stroke is already baked into cacheBitmap from ACTION_UP, so removing it from the
            // list alone would leave it visible; the cache is rebuilt from baseBitmap and the
            // remaining paths.
            DrawPadView.redrawCache(cacheCanvas, baseBitmap, paths);


            invalidate();
        }

    }

    public void onClickRedo() {

        if (undoPath.size() > 0) {
            paths.add(undoPath.remove(undoPath.size() - 1));
            // The restored stroke was not in the cache, so the cache is rebuilt with it.
            DrawPadView.redrawCache(cacheCanvas, baseBitmap, paths);
        }
        invalidate();

    }

    public void setColor(int newColor) {

        paintColor = newColor;
        updatePaint();
    }

    public void setPaintWidth(int newWidth) {

        paintWidth = newWidth;
        updatePaint();
    }

    public void setStyle(int style) {
        // Any value other than PEN or PAIL leaves the style unchanged.
        switch (style) {
            case PEN:
                paintStyle = Paint.Style.STROKE;
                break;

            case PAIL:
                paintStyle = Paint.Style.FILL;
                break;
        }
        updatePaint();
    }


    public void clearScreen() {

        // Does nothing before init has run.
        if (pcanvas != null) {
            paths.clear();
            undoPath.clear();

            if (path != null) {
                path.reset();
            }
            path = null;

            // Replaces the activity's shared cache with a blank bitmap of the view's size, then
            // points cacheCanvas and baseBitmap at the new blank state.
            PaintActivity.drawpadcache = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
            cacheBitmap = PaintActivity.drawpadcache;
            cacheCanvas.setBitmap(cacheBitmap);
            baseBitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);
            Runtime.getRuntime().gc();
            invalidate();

        }
    }

    public BitmapShader Myerase() {

        // Decodes a fresh bitmap on every call, and updatePaint calls it each time a setting
        // changes while erase is on.
        Bitmap mbmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.activity_paint_bg);
        return new BitmapShader(mbmp, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
    }

    private boolean action_draw(MotionEvent event) {

        float dx, dy;

        final int action = event.getAction();
        // Reset on every event; only a move that adds a segment sets it.
        drawn = false;
        Paint strokePaint = new Paint();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mycustomPath = new MycustomPath();
                path = new MycustomPath();
                // Each stroke gets its own paint copied from the current settings, so later
                // setting changes do not alter strokes already drawn.
                strokePaint.setStrokeWidth(paint.getStrokeWidth());
                strokePaint.setColor(paint.getColor());
                strokePaint.setAlpha(paint.getAlpha());
                strokePaint.setStyle(paint.getStyle());
                strokePaint.setShader(paint.getShader());
                strokePaint.setDither(true);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setAntiAlias(true);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                // Stores width, color and alpha on the path; drawpaths reapplies them to the
                // stroke's paint before each draw.
                this.setPaintforPath(path);
                path.setMyPaint(strokePaint);
                mycustomPath.moveTo(event.getX(), event.getY());
                path.moveTo(event.getX(), event.getY());


                touchX = event.getX();
                touchY = event.getY();
                pX = event.getX();
                pY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                try {
                    // The brush sound starts on the first move and is left running until the
                    // finger lifts; failures are only logged.
                    if (!mediaPlayer.isPlaying()) {

                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Distance is measured from the down point, not the last point, so a move that
                // lands exactly on the down point adds no segment.
                dx = Math.abs(event.getX() - touchX);
                dy = Math.abs(event.getY() - touchY);
                if (dx > 0 || dy > 0) {
                    // Curves from the previous point, used as the control point, to the current
                    // one.
                    path.quadTo(pX, pY, event.getX(), event.getY());
                    pX = event.getX();
                    pY = event.getY();
                    drawn = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                }
                // The stroke is baked into the cache with the shared paint and also listed in
                // paths. onDraw paints it again from paths over the cache, and undo needs it in
                // the list.
                cacheCanvas.drawPath(path, paint);
                paths.add(path);
                break;
        }
        invalidate();
        return (true);
    }

    /**
     * To handle zoom and drag for the object.
     *
     * @param event motion events defined in the view.
     * @return true as to indicate a touch has occurred.
     */
    private boolean onZoomAndDragMotion(MotionEvent event) {
        final int action = event.getAction();
        // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                // The previous offset is subtracted so a new drag continues from where the last
                // one ended. Example: offset 30 and touch at 100 give startX 70, and a move to 150
                // gives translateX 80.
                startX = event.getX() - previousTranslateX;
                startY = event.getY() - previousTranslateY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    translateX = event.getX() - startX;
                    translateY = event.getY() - startY;
                    // startX + previousTranslateX is the original touch position, so this is the
                    // distance moved since the finger went down.
                    double distance = Math.sqrt(Math.pow(event.getX() - (startX + previousTranslateX), 2) + Math.pow(event.getY()
                            - (startY + previousTranslateY), 2));
                    if (distance > 0) {
                        dragged = true;
                        // Panning is applied only while zoomed in; at 1x the view stays put.
                        if (mode == DRAG && scaleFactor != 1f) {
                            mView.setTranslationY(translateY);
                            mView.setTranslationX(translateX);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                break;
            // Lifting one finger ends the gesture and keeps the current offset for the next drag.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                previousTranslateX = translateX;
                previousTranslateY = translateY;
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                dragged = false;
                previousTranslateX = translateX;
                previousTranslateY = translateY;
                break;
        }
        if (mode == DRAG && scaleFactor != 1f && dragged) {

            invalidate();

        } else if (mode == ZOOM) {
            // The scale detector is fed only while in ZOOM mode, which starts at the second
            // finger's POINTER_DOWN.
            detector.onTouchEvent(event);
        }
        return true;
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            // Clamped to 1x–5x. Example: 4.5 × 1.2 = 5.4 becomes 5.0, and 1.0 × 0.8 stays 1.0.
            scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));
            mView.setScaleX(scaleFactor);
            mView.setScaleY(scaleFactor);
            pcanvas.scale(scaleFactor, scaleFactor, 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later this lifts the zoomed view above its siblings.
                mView.setTranslationZ(100);
            }


            invalidate();
            if (scaleFactor == 1f) {
                // Back at 1x, the view returns to the position recorded in onSizeChanged.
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

        // mediaPlayer is set only by init, so this expects setCacheBitmap to have run.
        mediaPlayer.release();
    }

    public void setCacheBitmap(Bitmap cacheBitmap) {
        this.cacheBitmap = cacheBitmap;
        // init then reloads cacheBitmap from PaintActivity.drawpadcache. It also rebuilds the
        // paint, adds another starting path and replaces the media player.
        init();
    }

    public void setPaintforPath(MycustomPath mypath) {
        // Width comes from the paint, but alpha comes from paint_alpha, because the paint's own
        // alpha may have been reset by setColor.
        mypath.setStrokewidth(paint.getStrokeWidth());
        mypath.setColor(paintColor);
        mypath.setAlpha(paint_alpha);
    }

    public Bitmap getCacheBitmap() {
        // Returns the live cache that strokes are drawn into, not a copy.
        return cacheBitmap;
    }
}
