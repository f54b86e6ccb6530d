/*
 * Base text view that sets a typeface from a font file in the assets fonts folder, caching each
 * loaded Typeface by file name so it is built once per process. Subclasses call init from their
 * constructors, passing either a fixed file name or one read from layout attributes by
 * getFontFileName.
 */
package com.lanrovo.flashcards.widget.TextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrovo.flashcards.R;

import java.util.HashMap;

public class TextViewBase extends TextView {

    /**
     * Shared by every instance and keyed by the file name exactly as given.
     */
    public static HashMap<String,Typeface> typefaces = new HashMap<>();

    public TextViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public TextViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TextViewBase(Context context) {
        super(context);
    }

    protected void init(String fontFile){

        // Skipped in the layout editor; a null or empty name leaves the default typeface.
        if (!isInEditMode() && fontFile != null && ! fontFile.isEmpty()) {

            if(!typefaces.containsKey(fontFile)){
                Typeface fontTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+fontFile);
                typefaces.put(fontFile, fontTypeface);
                setTypeface(fontTypeface);
            }
            else {
                setTypeface(typefaces.get(fontFile));
            }
        }
    }

    protected String getFontFileName(AttributeSet attrs) {
        String fontFile = null;
        // Views created in code have no attributes, so the name stays null.
        if (attrs != null ) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewCustom);
            fontFile = styledAttributes.getString(R.styleable.TextViewCustom_fontFile);
            styledAttributes.recycle();
        }
        return fontFile;
    }
}
