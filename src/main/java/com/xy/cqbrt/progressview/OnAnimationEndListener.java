package com.xy.cqbrt.progressview;

/**
 * 
 * @ClassName:  OnAnimationEndListener   
 * @Description: 动画结束的监听事件
 */
interface OnAnimationEndListener {
	/**
	 * Takes no arguments, so an implementer must hold any state it needs itself.
	 */
	void onAnimationEnd();
}
