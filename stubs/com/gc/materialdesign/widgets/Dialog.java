// Stand-in for the material-design library's Dialog: title, message, accept and optional cancel buttons.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

public class Dialog extends android.app.Dialog {

    private final LinearLayout mButtons;
    private final ButtonFlat mButtonAccept;
    private ButtonFlat mButtonCancel;
    private View.OnClickListener mOnAcceptButtonClickListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        mButtons = new LinearLayout(context);
        mButtonAccept = new ButtonFlat(context);
        mButtonAccept.setOnClickListener(v -> {
            if (mOnAcceptButtonClickListener != null) {
                mOnAcceptButtonClickListener.onClick(v);
            }
            dismiss();
        });
        mButtons.addView(mButtonAccept);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(messageView);
        content.addView(mButtons);
        setContentView(content);
    }

    public void addCancelButton(String text) {
        mButtonCancel = new ButtonFlat(getContext());
        mButtonCancel.setText(text);
        mButtonCancel.setOnClickListener(v -> dismiss());
        mButtons.addView(mButtonCancel, 0);
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        mOnAcceptButtonClickListener = listener;
    }

    public ButtonFlat getButtonAccept() {
        return mButtonAccept;
    }

    public ButtonFlat getButtonCancel() {
        return mButtonCancel;
    }
}
