package com.sollanex.tkb.btjar.ddutils;

import android.support.annotation.NonNull;

import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.utils.ByteUtil;
import com.sollanex.tkb.btjar.utils.CardErrorUtil;
import com.sollanex.tkb.btjar.utils.CardTypeEnum;

/**
 * 逻辑加密卡具体操作类
 */

public class LogicCardUtil {
    /**
     * 创建静态对象，保证该类只被创建一次
     */
    private static LogicCardUtil logicCardUtil;

    Card4442Util card4442Util;
    Card102Util card102Util;

    /**
     * Each helper keeps its own waitTime; setWaitTime below keeps them equal.
     */
    private LogicCardUtil() {
        card4442Util = new Card4442Util();
        card102Util = new Card102Util();
    }

    /**
     * 静态获取该类方法，保证只被创建一次
     * @return
     */
    public static LogicCardUtil getInstrance()
    {
        // Created lazily on the first call; later calls return the same instance.
        if(logicCardUtil == null){
            logicCardUtil = new LogicCardUtil();
        }
        return logicCardUtil;
    }

    /**
     * 设置卡延迟时间，时间过短的话容易失败
     * @param time 时间：ms
     */
    public void setWaitTime(int time){
        card4442Util.setWaitTime(time);
        card102Util.setWaitTime(time);
    }

    /**
     * 查询芯片类型
     * @return
     * @throws CardException
     */
    public CardTypeEnum getCardType() throws CardException {

        // Detection is delegated to the 4442 helper, which sends the reset-all command.
        return card4442Util.getCardType();
    }

    /**
     * 读加密卡上的内容
     * @param addr
     * @param readLen
     * @param cardType
     * @return
     * @throws CardException
     */
    public byte[] readCard(byte addr, int readLen, @NonNull CardTypeEnum cardType) throws CardException {
        // The length travels as one byte, so only 1 to 255 fit; 255 is sent as 0xFF.
        if(readLen <= 0 || readLen > 255)
            throw new CardException("1017", CardErrorUtil.getErrorMsg("1017"));
        String recv;
        // Null is still handled despite @NonNull. Null, CPU, CARD24 and UNKNOWN all throw 1016.
        if(cardType != null && cardType == CardTypeEnum.CARD4442){
            recv = card4442Util.readLoginCard(addr, (byte)readLen);
        }else if(cardType != null && cardType == CardTypeEnum.CARD102){
            // This 102 read uses no user key.
            recv = card102Util.readLoginCard(addr, (byte)readLen);
        }else{
            throw new CardException("1016", CardErrorUtil.getErrorMsg("1016"));
        }
        byte[] recvByte = null;
        // A null reply yields null, not an empty array.
        if(recv != null){
            recvByte = ByteUtil.hexStr2Byte(recv);
        }

        return recvByte;
    }

    /**
     * 使用用户密钥读102加密卡上的内容
     * @param userKey 用户密钥
     * @param addr 存储位置
     * @param readLen 读取的长度
     * @return
     * @throws CardException
     */
    public byte[] readCard102(byte[] userKey, byte addr, int readLen) throws CardException {

        // Length is checked before the key, so a bad length reports 1017 even when the key is
        // empty.
        if(readLen <= 0 || readLen > 255)
            throw new CardException("1017", CardErrorUtil.getErrorMsg("1017"));
        String data = card102Util.readLoginCard(userKey, addr, readLen);
        byte[] recvByte = null;
        if(data != null){
            recvByte = ByteUtil.hexStr2Byte(data);
        }

        return recvByte;
    }

    /**
     * 写4442卡，依次写入第一组密钥，数据，第二组密钥
     * @param addr 数据存储位置
     * @param key1 第一组密钥
     * @param data 写入的数据
     * @param key2 第二组密钥
     * @throws CardException
     */
    public void writeCard4442(byte addr, byte[] key1, byte[] data, byte[] key2) throws CardException {
        card4442Util.writeLogicCard(addr, key1, data, key2);
    }

    /**
     * 写入两组内容，依次写入用户密钥，第一个EZ卡密钥，第一个EZ卡数据，第二个EZ卡密钥，第二个EZ卡数据
     * @param userKey
     * @param ez1KeyAddr 第一个EZ卡密钥存储位置
     * @param ez1Key 第一个EZ卡密钥
     * @param ez1Addr 第一个EZ卡数据存储位置
     * @param ez1Data 第一个EZ卡数据
     * @param ez2KeyAddr 第二个EZ卡密钥存储位置
     * @param ez2Key 第二个EZ卡密钥
     * @param ez2Addr 第二个EZ卡数据存储位置
     * @param ez2Data 第二个EZ卡数据
     * @throws CardException
     */
    public void writeCard102(byte[] userKey, byte ez1KeyAddr, byte[] ez1Key, byte ez1Addr, byte[] ez1Data, byte ez2KeyAddr,
                               byte[] ez2Key, byte ez2Addr, byte[] ez2Data) throws CardException {
        card102Util.writeLogicCard(userKey, ez1KeyAddr, ez1Key, ez1Addr, ez1Data, ez2KeyAddr, ez2Key, ez2Addr, ez2Data);
    }

    /**
     * 写入一组数据，依次写入用户密钥，第一个EZ卡密钥，第一个EZ卡数据
     * @param userKey
     * @param ezKeyAddr 第一个EZ卡密钥存储位置
     * @param ezKey 第一个EZ卡密钥
     * @param ezAddr 第一个EZ卡数据存储位置
     * @param ezData 第一个EZ卡数据
     * @throws CardException
     */
    public void writeCard102(byte[] userKey, byte ezKeyAddr, byte[] ezKey, byte ezAddr, byte[] ezData) throws CardException {
        card102Util.writeLogicCard(userKey, ezKeyAddr, ezKey, ezAddr, ezData);
    }

    /**
     * 写入一组数据，只加密写入的数据内容
     * @param userKey 用户密钥
     * @param dataAddr 写卡开始的位置
     * @param data 写入的卡数据
     * @throws CardException
     */
    public void writeLogicCard(byte[] userKey, byte dataAddr, byte[] data) throws CardException {
        // Only 102 cards are written here.
        card102Util.writeLogicCard(userKey, dataAddr, data);
    }

}
