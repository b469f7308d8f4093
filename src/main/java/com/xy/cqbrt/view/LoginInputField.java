/*
 * Compound view inflated from view_login_input_field with itself as parent. The two-argument
 * constructor lets XML inflation create it and apply the tag's hint and inputType to the inner
 * EditText. getEditText exposes that EditText for reading text and adding listeners.
 */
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
 * Input row of the account screens wrapping one EditText; android:hint and android:inputType on
 * the tag go to the EditText.
 */
public class LoginInputField extends LinearLayout {
    private EditText mEditText;

    public LoginInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views inside this LinearLayout, so findViewById
        // below finds the EditText.
        LayoutInflater.from(context).inflate(R.layout.view_login_input_field, this, true);
        mEditText = (EditText) findViewById(R.id.et_login_input_field);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoginInputField);
        mEditText.setHint(array.getText(R.styleable.LoginInputField_android_hint));
        // Without android:inputType the field falls back to plain text.
        mEditText.setInputType(array.getInt(R.styleable.LoginInputField_android_inputType, InputType.TYPE_CLASS_TEXT));
        // The TypedArray must be recycled after reading.
        array.recycle();
    }

    public EditText getEditText() {
        return mEditText;
    }
}
