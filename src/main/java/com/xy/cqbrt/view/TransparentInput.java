package com.xy.cqbrt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.cqbrt.R;

/**
 * Input row without a box of its own, for the login screen's background; android:hint and
 * android:inputType on the tag go to the EditText.
 */
public class TransparentInput extends LinearLayout {
    private EditText mEditText;

    public TransparentInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_transparent_input, this, true);
        mEditText = (EditText) findViewById(R.id.et_transparent_input);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TransparentInput);
        mEditText.setHint(array.getText(R.styleable.TransparentInput_android_hint));
        mEditText.setInputType(array.getInt(R.styleable.TransparentInput_android_inputType, InputType.TYPE_CLASS_TEXT));
        array.recycle();
    }

    public EditText getEditText() {
        return mEditText;
    }
}
