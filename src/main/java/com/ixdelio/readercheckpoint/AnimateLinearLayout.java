/*
 * Plays a staggered entrance animation on the children of a LinearLayout. A flag is read from the
 * LinearLayoutAnimation styleable when the view is built. After each layout pass, if the flag is
 * still set, each child gets the view_showing animation, with its delay growing 100 ms per child,
 * and the flag is cleared so later layouts don't replay it.
 */
package com.ixdelio.readercheckpoint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class AnimateLinearLayout extends LinearLayout {
    /**
     * True while the entrance animation is still pending; set in init and cleared after the first
     * run.
     */
    private boolean startAnimation;

    public AnimateLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public AnimateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AnimateLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutAnimation);
        // Index 0 is the styleable's first attribute; it falls back to false when absent,
        // including when attrs is null.
        startAnimation = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (startAnimation) {
            startAnimation();
        }
    }

    public void startAnimation() {
        int offNumber = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // The offset grows before use, so with three children they start after 100, 200 and
            // 300 ms.
            offNumber += 100;
            Animation animChild = AnimationUtils.loadAnimation(getContext(), R.anim.view_showing);
            animChild.setStartOffset(offNumber);
            getChildAt(i).startAnimation(animChild);
        }
        startAnimation = false;
    }
}
