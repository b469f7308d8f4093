/*
 * Shared base for card utilities: keeps the reset command bytes, the BlueToothHelper instance
 * taken at construction, and the reply wait time that subclasses pass with each command.
 */
package com.sollanex.tkb.btjar.ddutils;

import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.helper.BlueToothHelper;
import com.sollanex.tkb.btjar.utils.ByteUtil;

/**
 * 卡基本操作类
 */

public class BaseCardUtil {
    protected byte[] resetAll = new byte[]{0x63, 0x00};
    protected byte[] reset4442 = new byte[]{0x63, 0x03};
    protected byte[] reset102 = new byte[]{0x63, 0x02};
    protected byte[] reset24 = new byte[]{0x63, 0x04};
    protected byte[] unReset = new byte[]{0x6E, 0x00};
    BlueToothHelper bThHelper;
    protected int waitTime = 3000;

    protected BaseCardUtil() {
        bThHelper = BlueToothHelper.getInstrance();
    }

    /**
     * 设置卡延迟时间，时间过短的话容易失败
     * @param time 时间：ms
     */
    public void setWaitTime(int time){
        // Clamps to at least 2000 ms: 1500 becomes 2000, and 5000 stays 5000.
        if(time < 2000)
            waitTime = 2000;
        else
            waitTime = time;
    }

    /**
     * 释放复位
     */
    public void unReset(){
        try {
            // Uses a fixed 2000 ms and swallows CardException, so releasing never fails the
            // caller.
            bThHelper.sendApdu(ByteUtil.hexToStr(unReset), 2000, false);
        } catch (CardException e) {
        }
    }
}
