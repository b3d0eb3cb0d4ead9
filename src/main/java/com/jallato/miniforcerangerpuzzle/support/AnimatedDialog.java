/*
 * Provides a themed dialog whose content layout is inflated from an Activity and whose children
 * bounce in when the dialog is shown. show stretches the window to fill the screen and plays a 500
 * ms scale-up on every direct child of the inflated root. The remaining methods are thin id-based
 * shortcuts for finding views, setting text and attaching click handlers.
 */
package com.jallato.miniforcerangerpuzzle.support;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

public class AnimatedDialog extends Dialog {
    private View contentView;

    public AnimatedDialog(Context context, int contentResId, int theme, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, theme);
        // The context must be an Activity, since its layout inflater is used; any other Context
        // type fails this cast.
        this.contentView = ((Activity)context).getLayoutInflater().inflate(contentResId, null, false);
        setContentView(contentView);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    public void show() {
        // The dialog is shown and animated only when it has a window.
        if (getWindow() != null) {
            super.show();

            // Layout and gravity are applied after super.show(), so they act on the window as
            // shown.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setGravity(Gravity.CENTER);
            // The inflated root must be a ViewGroup; its direct children, not deeper views, are
            // the ones animated.
            ViewGroup parent = ((ViewGroup) contentView);
            parent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            AnimatorSet animSet = new AnimatorSet();
            // An empty AnimatorSet anchors the builder, so each child's scale animators can be
            // chained with with() and all start together.
            AnimatorSet.Builder builder = animSet.play(new AnimatorSet());
            for(int i = 0; i < parent.getChildCount(); i++){
                ObjectAnimator animX = ObjectAnimator.ofFloat(parent.getChildAt(i), "scaleX", .8f, 1.0f);
                ObjectAnimator animY = ObjectAnimator.ofFloat(parent.getChildAt(i), "scaleY", .8f, 1.0f);
                builder.with(animX).with(animY);
            }
            // Duration and interpolator set on the set apply to every child animator it plays.
            animSet.setDuration(500);
            animSet.setInterpolator(new BounceInterpolator());
            animSet.start();
        }
    }

    public View findView(int id) {
        return findViewById( id);
    }

    /**
     * The view with this id must be a TextView, or the cast fails.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setOnClick(int id, View.OnClickListener clickListener) {
        findViewById(id).setOnClickListener(clickListener);
    }
}
