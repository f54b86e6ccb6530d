package com.lanrovo.flashcards.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrovo.flashcards.R;

/**
 * An image with two faces: android:src is the normal one and app:flipDrawable the flipped one.
 * When animated, each change of face turns the image about its vertical axis.
 */
public class FlipImageView extends ImageView {

    private static final int FLIP_DURATION = 200;

    private final Drawable mNormalDrawable;
    private final Drawable mFlippedDrawable;
    private boolean mFlipped = false;
    private boolean mAnimated = false;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalDrawable = getDrawable();
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FlipImageView);
        mFlippedDrawable = styledAttributes.getDrawable(R.styleable.FlipImageView_flipDrawable);
        styledAttributes.recycle();
    }

    public void setAnimated(boolean animated) {
        mAnimated = animated;
    }

    public void setFlipped(boolean flipped) {
        if (flipped == mFlipped) {
            return;
        }
        mFlipped = flipped;
        setImageDrawable(flipped ? mFlippedDrawable : mNormalDrawable);
        if (mAnimated) {
            setRotationY(flipped ? -90 : 90);
            animate().rotationY(0).setDuration(FLIP_DURATION);
        }
    }
}
