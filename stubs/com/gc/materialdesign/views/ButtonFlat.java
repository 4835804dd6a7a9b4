// Stand-in for the material-design library's ButtonFlat: a flat button around a TextView.
package com.gc.materialdesign.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ButtonFlat extends FrameLayout {

    private final TextView mTextView;

    public ButtonFlat(Context context) {
        super(context);
        mTextView = new TextView(context);
        mTextView.setPadding(32, 24, 32, 24);
        addView(mTextView);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public TextView getTextView() {
        return mTextView;
    }
}
