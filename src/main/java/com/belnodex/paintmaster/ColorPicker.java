/*
 * Draws a square hue and saturation wheel and keeps one HSV colour in the shared hsv array.
 * onSizeChanged builds the wheel shader from the view size, and onDraw paints the wheel plus a
 * ring at the spot the stored hue and saturation map to. onTouchEvent turns a touch point back
 * into hue and saturation and redraws, while getColor and setColor read and write the same array.
 */
package com.belnodex.paintmaster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle gives the hue and the distance from the centre the saturation. A
 * touch picks the colour under the finger, which a ring marks.
 */
public class ColorPicker extends View {
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds hue in degrees, saturation from 0 to 1, and value; it starts as white, with saturation
     * 0 and value 1.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private float radius;

    public ColorPicker(Context context) {
        super(context);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller of the two default sizes is used for both sides, so the view is square and
        // the radius in onSizeChanged is half of either side.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        radius = Math.min(w, h) / 2f;
        // A zero size returns before any shader is built, because a RadialGradient with radius 0
        // throws.
        if (radius <= 0) {
            return;
        }
        // Uses 13 stops 30 degrees apart with falling hues: i=0 gives 0, i=1 gives 330, i=3 gives
        // 270 and i=12 gives 360 % 360 = 0, so the sweep ends on the red it began with. The order
        // runs against the sweep's clockwise screen direction, which matches the counter-clockwise
        // angle in onTouchEvent.
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{(360f - i * 30f) % 360f, 1f, 1f});
        }
        Shader sweep = new SweepGradient(radius, radius, hues, null);
        // Opaque white at the centre fades to transparent white at the rim and is drawn over the
        // sweep, so saturation reads 0 at the centre and 1 at the edge.
        Shader centre = new RadialGradient(radius, radius, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, centre, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(radius, radius, radius, wheelPaint);
        // The hue is negated because screen y grows downward; this is the inverse of the mapping
        // in onTouchEvent.
        double angle = Math.toRadians(-hsv[0]);
        float distance = hsv[1] * radius;
        canvas.drawCircle(radius + (float) (Math.cos(angle) * distance),
                radius + (float) (Math.sin(angle) * distance), 12, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - radius;
        float dy = event.getY() - radius;
        // The y offset is negated so the angle runs counter-clockwise on screen. A touch 50 px
        // straight above the centre has dx=0 and dy=-50, giving atan2(50, 0) = 90 degrees.
        float hue = (float) Math.toDegrees(Math.atan2(-dy, dx));
        // Angles below the centre come out negative and are moved into 0 to 360, so -90 becomes
        // 270.
        hsv[0] = hue < 0 ? hue + 360f : hue;
        // Capped at 1, so a touch in a corner outside the circle still picks full saturation at
        // that angle.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        // Value is reset to full brightness because the wheel only shows such colours, even if
        // setColor loaded a darker one.
        hsv[2] = 1f;
        invalidate();
        return true;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color) {
        // The colour's value is kept as given, so getColor returns a dark colour unchanged until
        // the next touch.
        Color.colorToHSV(color, hsv);
        invalidate();
    }
}
