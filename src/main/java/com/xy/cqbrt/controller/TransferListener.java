package com.xy.cqbrt.controller;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;

/**
 * 交易控制监听,交易过程由本监听器返回
 * 用于通知用户交易过程，以便进行交互
 */
public interface TransferListener extends EmvControllerListener {
	/**
	 * <p>
	 * 取磁卡成功
	 * 
	 * @param swipResult
	 *            刷卡结果
	 */
	public  void onSwipMagneticCard(SwipResult swipResult);

	/**QPBOC 交易完成
	 * @param transResult
	 */
	public abstract void onQpbocFinished(EmvTransInfo transResult);

	/**当需要打开读卡器轮询插，取消时推送此消息
	 *
	 */
	public abstract void onOpenCardreaderCanceled();

}
