/*
 * Builds the whole view tree once in the constructor, over the Activity's content frame. show()
 * then attaches it and plays the enter animation, while dismiss() plays the exit one and detaches
 * the tree after its duration. The two flags isShowing and isDismissing make repeat calls to
 * either method do nothing. Button order and layout follow from the style and the button count.
 */
package com.xy.cqbrt.alert;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.cqbrt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Alert (centred) or action sheet (at the bottom) drawn over the Activity's content. Tapping the
 * cancel button reports position -1; the destructive buttons, then the others, report 0, 1, ...
 * Every tap closes the view after the listener has run.
 */
public class AlertView {
    public enum Style {
        ActionSheet,
        Alert
    }

    private static final int COLOR_CANCEL = Color.parseColor("#757575");
    private static final int COLOR_DESTRUCTIVE = Color.parseColor("#E53935");
    private static final int COLOR_OTHER = Color.parseColor("#1E88E5");

    private Context context;
    private Style style;
    private OnItemClickListener onItemClickListener;
    /**
     * Button labels are kept in position order, destructive ones first and then the others;
     * destructiveCount tells how many leading entries are drawn red.
     */
    private List<String> mDatas = new ArrayList<>();
    private int destructiveCount;
    private String cancel;

    private ViewGroup decorView;
    private ViewGroup rootView;
    private ViewGroup contentContainer;
    private int gravity;
    /**
     * isShowing stays true until the view is removed after the exit animation, so a show() during
     * a dismiss does nothing.
     */
    private boolean isShowing;
    private boolean isDismissing;

    /**
     * Null destructive or others arrays add no buttons, and a null cancel adds no cancel button.
     * Because the views are built here, setCancelable can be called before show.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.style = style;
        this.cancel = cancel;
        this.onItemClickListener = onItemClickListener;
        if (destructive != null) {
            mDatas.addAll(Arrays.asList(destructive));
            destructiveCount = destructive.length;
        }
        if (others != null) {
            mDatas.addAll(Arrays.asList(others));
        }
        gravity = style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER;
        initViews(title, msg);
    }

    private void initViews(String title, String msg) {
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_alertview, decorView, false);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.ll_alert_content_container);
        // The cast to FrameLayout.LayoutParams needs contentContainer's parent in the layout to be
        // a FrameLayout; the gravity places the box centred or at the bottom.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        lp.gravity = gravity;
        contentContainer.setLayoutParams(lp);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_alert_title);
        TextView tvMsg = (TextView) rootView.findViewById(R.id.tv_alert_msg);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvMsg.setText(msg);
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);

        LinearLayout buttons = (LinearLayout) rootView.findViewById(R.id.ll_alert_buttons);
        // This count includes cancel. Only an alert with at most two buttons lays them in a row:
        // an alert with cancel and one other button is horizontal, with three buttons it turns
        // vertical, and an action sheet is always vertical.
        int count = mDatas.size() + (cancel != null ? 1 : 0);
        boolean horizontal = style == Style.Alert && count <= 2;
        buttons.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // an alert puts cancel first; an action sheet puts it last
        if (cancel != null && style == Style.Alert) {
            addButton(buttons, cancel, -1, COLOR_CANCEL, horizontal);
        }
        for (int i = 0; i < mDatas.size(); i++) {
            addButton(buttons, mDatas.get(i), i, i < destructiveCount ? COLOR_DESTRUCTIVE : COLOR_OTHER, horizontal);
        }
        if (cancel != null && style == Style.ActionSheet) {
            addButton(buttons, cancel, -1, COLOR_CANCEL, horizontal);
        }
    }

    private void addButton(LinearLayout parent, String text, final int position, int color, boolean horizontal) {
        TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.item_alertview_button, parent, false);
        button.setText(text);
        button.setTextColor(color);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
        // In a row each button gets width 0 and weight 1, so the buttons share the width equally.
        if (horizontal) {
            lp.width = 0;
            lp.weight = 1;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is skipped, so the tap still closes the alert.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        parent.addView(button, lp);
    }

    /**
     * When cancelable, a tap on the backdrop (the root view) dismisses without calling the
     * listener; false removes that handler again.
     */
    public AlertView setCancelable(boolean isCancelable) {
        if (isCancelable) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            rootView.setOnClickListener(null);
        }
        // taps on the box itself never reach the backdrop
        contentContainer.setClickable(true);
        return this;
    }

    public void show() {
        // A second show() while the alert is showing, or while the exit animation runs, returns
        // here.
        if (isShowing) {
            return;
        }
        isShowing = true;
        isDismissing = false;
        decorView.addView(rootView);
        contentContainer.startAnimation(AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, true)));
    }

    public void dismiss() {
        // Ignored when the alert is not showing or is already dismissing, so several taps during
        // the exit animation remove the view only once.
        if (!isShowing || isDismissing) {
            return;
        }
        isDismissing = true;
        Animation out = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, false));
        contentContainer.startAnimation(out);
        // Removal is posted on the root view to run after the animation's duration, so the exit
        // animation is seen before the view goes.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
                isShowing = false;
                isDismissing = false;
            }
        }, out.getDuration());
    }
}
