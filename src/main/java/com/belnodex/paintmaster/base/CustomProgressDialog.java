/*
 * The window is set up once in the constructor, and each show() call starts a fresh rotation on
 * the same ImageView.
 */
package com.belnodex.paintmaster.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A title-less dialog that shows the given drawable spinning, one turn per 1000 ms.
 */
public class CustomProgressDialog extends Dialog {
    private final ImageView imageView;

    public CustomProgressDialog(Context context, int drawable) {
        super(context);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do not dismiss it, so the caller has to call dismiss().
        setCancelable(false);
        imageView = new ImageView(context);
        imageView.setImageResource(drawable);
        setContentView(imageView);
    }

    @Override
    public void show() {
        super.show();
        // Started after super.show() so the image is attached. A pivot of 0.5 relative to itself
        // turns it about its centre.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        imageView.startAnimation(rotate);
    }
}
