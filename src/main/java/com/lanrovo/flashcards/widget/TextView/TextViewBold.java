/*
 * Text view that always uses the bold font, whose asset file name comes from a string resource.
 */
package com.lanrovo.flashcards.widget.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.lanrovo.flashcards.R;

public class TextViewBold extends TextViewBase {

    /**
     * This runs after the superclass constructor returns but before the constructor body, so
     * getContext works here and init receives the loaded name.
     */
    protected String fontFile = getContext().getResources().getString(R.string.font_base_bold);

    public TextViewBold(Context context) {
        super(context);
        init(fontFile);
    }
    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(fontFile);
    }
    public TextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(fontFile);
    }

}
