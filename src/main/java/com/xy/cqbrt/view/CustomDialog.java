package com.xy.cqbrt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Dialog with a given theme whose content is the given layout, set up in the constructor so the
 * caller can look up its views and size the window before show().
 */
public class CustomDialog extends Dialog {
    private View mCustomView;

    public CustomDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        mCustomView = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(mCustomView);
    }

    public View getCustomView() {
        return mCustomView;
    }
}
