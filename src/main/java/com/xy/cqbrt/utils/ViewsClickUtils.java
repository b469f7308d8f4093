/*
 * Decides whether a click comes at least one second after the previous call, using one static
 * timestamp shared by every caller.
 */
package com.xy.cqbrt.utils;

/**
 * 快速重复点击的处理
 */
public class ViewsClickUtils {

	private static final int CLICK_DISTANCE_TIME = 1000;
	/**
	 * Starts at 0, so on the first call the difference is the whole current epoch time and the
	 * method returns true.
	 */
	private static long lastClickTimel;

	public static boolean preMoreClick() {

		long mCurrentClick = System.currentTimeMillis();

		boolean flag = false;
		if ((mCurrentClick - lastClickTimel) >= CLICK_DISTANCE_TIME) {
			flag = true;
		}
		// The timestamp updates even when a click is rejected, so with calls at 0, 600 and 1200 ms
		// the last one gives 1200 - 600 = 600, which is below 1000, and it is rejected too.
		lastClickTimel = mCurrentClick;

		return flag;
	}
}
