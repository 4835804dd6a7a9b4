// Stand-in for the circle-progress library's DonutProgress: shows the progress as "N%".
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class DonutProgress extends TextView {

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        setText(progress + "%");
    }
}
