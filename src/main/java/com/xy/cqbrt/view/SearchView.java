/*
 * Inflates the search layout into this LinearLayout and wires its EditText and cancel TextView to
 * one listener set from outside. A tap on the input reports onSearchClick, and the keyboard's
 * search action reports the current text through onSearch. The cancel control only empties the
 * input and does not tell the listener. The listener may be set at any time after construction;
 * until then the null checks drop the events.
 */
package com.xy.cqbrt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.cqbrt.R;

/**
 * Search box: the keyboard's search action reports the text, a tap on the box reports the click,
 * the cancel control clears the text.
 */
public class SearchView extends LinearLayout {
    private EditText mEtInput;
    private TextView mTvCancel;
    private SearchViewListener mListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
        mEtInput = (EditText) findViewById(R.id.et_search_input);
        mTvCancel = (TextView) findViewById(R.id.tv_search_cancel);

        // a touch, not a click: the first tap on the box only takes focus and gives no click
        mEtInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.onSearchClick();
                }
                // Returning false leaves the event to the EditText, so it still takes focus and
                // places the cursor; ACTION_UP fires once per tap.
                return false;
            }
        });
        mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mListener != null) {
                        mListener.onSearch(mEtInput.getText().toString());
                    }
                    // Consuming the search action keeps the IME's default handling from running;
                    // any other action returns false and is handled as usual.
                    return true;
                }
                return false;
            }
        });
        mTvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInput.setText("");
            }
        });
    }

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    public void setCancelVisibility(int visibility) {
        mTvCancel.setVisibility(visibility);
    }

    public interface SearchViewListener {
        void onSearch(String text);

        void onSearchClick();
    }
}
