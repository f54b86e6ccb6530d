package com.lanrovo.flashcards.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layer that slides up over the screen from its parent's bottom edge. It starts closed and
 * hidden; isOpened() is true from the start of opening until closing starts.
 */
public class SlidingLayer extends FrameLayout {

    private static final int SLIDE_DURATION = 300;

    private boolean mOpened = false;
    private OnInteractListener mOnInteractListener;

    public interface OnInteractListener {
        void onOpen();
        void onClose();
        void onOpened();
        void onClosed();
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mOnInteractListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openLayer(boolean smooth) {
        if (mOpened) {
            return;
        }
        mOpened = true;
        if (mOnInteractListener != null) {
            mOnInteractListener.onOpen();
        }
        setVisibility(VISIBLE);
        setTranslationY(getSlideDistance());
        animate().translationY(0).setDuration(smooth ? SLIDE_DURATION : 0).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (mOnInteractListener != null) {
                    mOnInteractListener.onOpened();
                }
            }
        });
    }

    public void closeLayer(boolean smooth) {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        if (mOnInteractListener != null) {
            mOnInteractListener.onClose();
        }
        animate().translationY(getSlideDistance()).setDuration(smooth ? SLIDE_DURATION : 0).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                if (mOnInteractListener != null) {
                    mOnInteractListener.onClosed();
                }
            }
        });
    }

    private float getSlideDistance() {
        View parent = (View) getParent();
        return parent != null ? parent.getHeight() : getHeight();
    }
}
