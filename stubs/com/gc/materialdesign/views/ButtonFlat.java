// Stand-in for the material-design library's ButtonFlat: a flat text button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.widget.TextView;

public class ButtonFlat extends TextView {

    public ButtonFlat(Context context) {
        super(context);
        setPadding(32, 24, 32, 24);
    }

    public TextView getTextView() {
        return this;
    }
}
