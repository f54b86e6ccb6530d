/*
 * Text view whose font file is chosen per view by the fontFile layout attribute, keeping the
 * default typeface when none is set.
 */
package com.lanrovo.flashcards.widget.TextView;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewCustom extends TextViewBase {

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(getFontFileName(attrs));
    }
    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getFontFileName(attrs));
    }
    public TextViewCustom(Context context) {
        super(context);
        // There are no attributes here, so the default typeface is kept.
        init(null);
    }
}
