/*
 * Shows a dialog in the round_corner_dialog style whose only content is the
 * dialog_progress_connect_dev layout, with no listeners, sizing or dismissal rules of its own.
 */
package com.xy.cqbrt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.xy.cqbrt.R;

public class BTConnectHintDialog extends Dialog{
    private Context mContext;
    private ImageView iv_close;

    public BTConnectHintDialog (Context context) {
        super(context, R.style.round_corner_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progress_connect_dev);
    }
}
