/*
 * A text view that, on inflation, applies the fontBtnText.ttf typeface from assets and the
 * text_button_color colour, so layouts don't need to set either.
 */
package com.valdario.sequin.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.valdario.sequin.R;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fontBtnText.ttf");
        setTypeface(custom_font);
        setTextColor(context.getResources().getColor(R.color.text_button_color));
    }
}
