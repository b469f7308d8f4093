// Stand-in for Android-PullToRefresh's PullToRefreshScrollView: a PullToRefreshBase around a
// ScrollView; the content written inside its layout tag becomes the ScrollView's child.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        scrollView.setId(View.NO_ID); // the layout's id stays on the outer view alone
        return scrollView;
    }
}
