package com.xy.cqbrt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * TextView whose new text slides up into place on each change.
 */
public class UpMarqueeTextView extends TextView {
    private static final long ANIM_DURATION = 500;

    public UpMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // only once laid out: the TextView constructor sets its first text too
        if (getHeight() > 0) {
            AnimationSet in = new AnimationSet(true);
            in.addAnimation(new TranslateAnimation(0, 0, getHeight(), 0));
            in.addAnimation(new AlphaAnimation(0f, 1f));
            in.setDuration(ANIM_DURATION);
            startAnimation(in);
        }
    }
}
