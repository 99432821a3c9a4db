package com.lanlatec.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows the icon glyphs callers put in its text.
 */
public class IconsTextView extends AppCompatTextView {
    public IconsTextView(Context context) {
        super(context);
    }

    public IconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
