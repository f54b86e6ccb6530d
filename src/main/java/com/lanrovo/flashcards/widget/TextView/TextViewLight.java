/*
 * Text view that always uses the light font, whose asset file name comes from a string resource.
 */
package com.lanrovo.flashcards.widget.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.lanrovo.flashcards.R;

public class TextViewLight extends TextViewBase {

    /**
     * This is set once the superclass constructor has run and before each constructor body calls
     * init, so the name is already loaded there.
     */
    protected String fontFile = getContext().getResources().getString(R.string.font_base_light);

    public TextViewLight(Context context) {
        super(context);
        init(fontFile);
    }
    public TextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(fontFile);
    }
    public TextViewLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(fontFile);
    }
}
