/*
 * Asks for a name in one text field and passes it to a Listener when the OK button is pressed. The
 * button starts disabled and a text watcher enables it only while the field holds text, so a click
 * never delivers an empty string; the dialog does not dismiss itself.
 */
package com.xy.cqbrt.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.AppUtil;

public class CheckNameDialog extends Dialog {

    private EditText et_comment;
    private Button bt_ok;
    private Context mContext;
    private Listener mListener;

    /**
     * context must be an Activity, because onCreate casts it to read the screen width.
     */
    public CheckNameDialog(Context context,Listener listener) {
        super(context, R.style.round_corner_dialog);
        mContext=context;
        mListener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_name_check);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Width is the screen width less AppUtil.dp2px(mContext, 48).
        layoutParams.width = AppUtil.getScreenW((Activity) mContext) - AppUtil.dp2px(mContext, 48);
        this.getWindow().setAttributes(layoutParams);

        et_comment=(EditText)findViewById(R.id.et_comment);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // bt_ok is assigned below this listener, but afterTextChanged runs only on later
                // edits, by which time the button exists.
                String txt=et_comment.getText().toString();
                if(TextUtils.isEmpty(txt)){
                    bt_ok.setEnabled(false);
                }else{
                    bt_ok.setEnabled(true);
                }
            }
        });

        bt_ok =(Button)findViewById( R.id.bt_insert_ok);
        bt_ok.setEnabled(false);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to an empty string if the field was not found; no trimming is done,
                // so text of only spaces is passed as it stands.
                String content="";
                if(null!=et_comment){
                    content=et_comment.getText().toString();
                }
                if(null!=mListener) {
                    mListener.getName(content);
                }

             }
        });
    }

    public interface Listener{
        void getName(String name);
    }
}
