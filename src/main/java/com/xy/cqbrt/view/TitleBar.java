/*
 * Provides a title bar view that inflates its own layout holding a title, a left icon and a right
 * text view, and sets them up from XML attributes at construction. Resource attributes default to
 * -1, meaning unset; the constructor shows a side element when its show flag is on or a resource
 * for it is given, and applies title, icons, text and background only when they are set. Setters
 * let code change text, icons, listeners and visibility later.
 */
package com.xy.cqbrt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.cqbrt.R;

public class TitleBar extends RelativeLayout{
	private TextView mTvTitle; // 自定义标题
	private RelativeLayout mParent;
	private ImageView mLeftIcon; // 自定义左边图标
	private TextView mRightIcon; //自定义右边图标(或文本)
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, inflate returns this bar itself, so the cast holds and
		// findViewById searches the inflated children.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
									.inflate(R.layout.titlebar_layout, this, true);
		mTvTitle = (TextView) view.findViewById(R.id.tvTitle_titlebar_layout);
		mLeftIcon = (ImageView) view.findViewById(R.id.ivBack_titlebar_layout);
		mRightIcon = (TextView) view.findViewById(R.id.tvRight_title_layout);
		mParent = (RelativeLayout) view.findViewById(R.id.rl_titlebar);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		int title =  array.getResourceId(R.styleable.TitleBar_tb_title_text, -1);
		int leftIcon =  array.getResourceId(R.styleable.TitleBar_tb_left_icon, -1);
		int rightIcon =  array.getResourceId(R.styleable.TitleBar_tb_right_icon, -1);
		int rightText =  array.getResourceId(R.styleable.TitleBar_tb_right_text, -1);
		
		int background =  array.getColor(R.styleable.TitleBar_android_background, -1);
		// The title shows by default; both side elements keep their layout visibility unless a
		// flag or resource turns them on.
		boolean showTitle = array.getBoolean(R.styleable.TitleBar_tb_show_title, true);
		boolean showLeft = array.getBoolean(R.styleable.TitleBar_tb_show_lefticon, false);
		boolean showRight = array.getBoolean(R.styleable.TitleBar_tb_show_righticon, false);
		// All values are read before recycle, since the array can't be used after it.
		array.recycle();
		if (title != -1) {
			setTitle(title);
		}
		setTitleTextVisibility(showTitle);
		if (showLeft || leftIcon != -1) {
			setLeftIconVisibility(true);
			if (leftIcon != -1) {
				setLeftIcon(leftIcon);
			}
		}
		if (showRight || rightIcon != -1) {
			setRightIconVisibility(true);
			if (rightIcon != -1) {
				setRightIcon(rightIcon);
			}
		}
		//右边文字设置
		if (showRight || rightText != -1) {
			// Right icon and right text share one TextView, so either attribute makes it visible
			// and both can apply: the icon as background, the text on top.
			setRightIconVisibility(true);
			if (rightText != -1) {
				setRightText(rightText);
			}
		}
		if (background != -1) {
			setBackgroundColor(background);
		}
	}
	
	//设置标题
	public void setTitle(int resId) {
		mTvTitle.setText(resId);
	}
	
	public void setTitle(CharSequence text) {
		mTvTitle.setText(text);
	}
	
	@Override
	public void setBackgroundColor(int color) {
		mParent.setBackgroundColor(color);
	}
	
	//设置左按钮图标
	public void setLeftIcon(int resId) {
		mLeftIcon.setImageResource(resId);
	}
	
	//设置右边按钮图标
	public void setRightIcon(int resId) {
		mRightIcon.setBackgroundResource(resId);
	}

	public void setRightText(int resId) {
		mRightIcon.setText(resId);
	}
	public void setRightText(CharSequence text) {
		mRightIcon.setText(text);
	}
	
	/**
	 * 设置左按钮监听事件
	 */
	public void setLeftIconClickListener(View.OnClickListener click) {
		mLeftIcon.setOnClickListener(click);
	}
	
	/**
	 * 设置右按钮监听事件
	 */
	public void setRightIconClickListener(View.OnClickListener click) {
		mRightIcon.setOnClickListener(click);
	}
	//设置标题是否显示
	public void setTitleTextVisibility(boolean show) {
		// The visibility setters hide with INVISIBLE, so a hidden element still takes up its
		// space.
		if (!show) {
			mTvTitle.setVisibility(View.INVISIBLE);
		} else {
			mTvTitle.setVisibility(View.VISIBLE);
		}
	}
	
	// 设置左按钮标题显示
	public void setLeftIconVisibility(boolean show) {
		if (!show) {	
			mLeftIcon.setVisibility(View.INVISIBLE);
		} else {
			mLeftIcon.setVisibility(View.VISIBLE);
		}
	}
	
	// 设置右按钮标题显示
	public void setRightIconVisibility(boolean show) {
		if (!show) {
			mRightIcon.setVisibility(View.INVISIBLE);
		}
		else {
			mRightIcon.setVisibility(View.VISIBLE);
		}
	}
}
