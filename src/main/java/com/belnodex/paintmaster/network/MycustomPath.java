/*
 * A drawing Path that also carries its own style: alpha, stroke width, color, shader and a Paint.
 * Each stroke can therefore keep the settings it was drawn with. The class only stores these
 * values through getters and setters.
 */
package com.belnodex.paintmaster.network;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

public class MycustomPath extends Path {
    /**
     * alpha has no initializer, so it starts at 0. Stroke width starts at 1, color at red, and
     * shader and paint stay null until set.
     */
    private int alpha;
    private float strokewidth = 1;
    private int color = Color.RED;
    private Shader shader;
    private Paint myPaint;

    public MycustomPath() {
        super();
    }

    public float getStrokewidth() {
        return strokewidth;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setStrokewidth(float strokewidth) {
        this.strokewidth = strokewidth;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Shader getShader() {
        return shader;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    public Paint getMyPaint() {
        return myPaint;
    }

    public void setMyPaint(Paint myPaint) {
        this.myPaint = myPaint;
    }
}
