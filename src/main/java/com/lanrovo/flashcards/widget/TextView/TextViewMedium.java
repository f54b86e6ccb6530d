/*
 * Text view that always uses the medium font, whose asset file name comes from a string resource.
 */
package com.lanrovo.flashcards.widget.TextView;

import android.content.Context;
import android.util.AttributeSet;

import com.lanrovo.flashcards.R;

public class TextViewMedium extends TextViewBase {

    /**
     * This field initializer runs between super and init in every constructor, so init never
     * receives an unset name.
     */
    protected String fontFile = getContext().getResources().getString(R.string.font_base_medium);

    public TextViewMedium(Context context) {
        super(context);
        init(fontFile);
    }
    public TextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(fontFile);
    }
    public TextViewMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(fontFile);
    }

}
