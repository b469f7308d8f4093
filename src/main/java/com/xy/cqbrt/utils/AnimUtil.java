package com.xy.cqbrt.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.xy.cqbrt.R;

/** 
* @ClassName: AnimUtil 
* @Description: 动画效果  
*/
public class AnimUtil {
	
	/** 
	* @Method: bluetoothAnim 
	* @Description: 保护蓝牙闪烁动画 
	* @param target 需要添加动画的View
	*/
	public static void bluetoothAnim(View target){
		// Fades from opaque to invisible over one second.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1000);//设置动画持续时间
		anim.setInterpolator(new LinearInterpolator());
		// INFINITE repeats forever, and REVERSE fades back in rather than jumping, so it blinks until
		// the animation is cleared.
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		
		target.startAnimation(anim);
	}
	
	/** 
	* @Method: circleAnim 
	* @Description: 圆圈转动动画 
	* @param ctx 
	* @param target 
	* void
	*/
	public static void circleAnim(Context ctx,View target){
		//动画提供一个方法  帮助我们去创建动画
		Animation rotateAnim = AnimationUtils.loadAnimation(ctx, R.anim.anim_bt_refresh);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnim.setInterpolator(lin);
		// Clearing first makes a repeated call restart the rotation; the linear interpolator keeps
		// its speed constant.
		target.clearAnimation();
		target.startAnimation(rotateAnim);
	}
}
