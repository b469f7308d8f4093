package com.sollanex.tkb.btjar.ddutils;

import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.utils.ByteUtil;
import com.sollanex.tkb.btjar.utils.CardErrorUtil;

/**
 * 卡metix 102 类
 */

public class Card102Util extends BaseCardUtil {

    protected Card102Util() {
        super();
    }

    /**
     * 从卡芯片中读取内容，无需密码
     * @param addr 开始的位置
     * @param readLen 读取的长度
     * @return
     * @throws CardException
     */
    public String readLoginCard(byte addr, int readLen) throws CardException {
        // The reset response is discarded; only the read response is returned.
        bThHelper.sendApdu(ByteUtil.hexToStr(reset102), waitTime, false);
        // The address is split into two nibble bytes, so 0x5A becomes 0x05, 0x0A. The mask keeps
        // negative bytes correct. readLen goes out as one byte, so values above 255 wrap.
        byte[] readApdu = new byte[]{0x12, (byte)(addr >> 4 & 0x0f), (byte)(addr & 0x0f), (byte)readLen};
        return bThHelper.sendApdu(ByteUtil.hexToStr(readApdu), waitTime, false);
    }

    /**
     * 用户密钥，IC认证，再读取卡中内容
     * @param userKey
     * @param addr
     * @param readLen
     * @return
     * @throws CardException
     */
    public String readLoginCard(byte[] userKey, byte addr, int readLen) throws CardException {
        // Nothing is sent when the key is missing.
        if(userKey == null || userKey.length <= 0)
            throw new CardException("1015", CardErrorUtil.getErrorMsg("1015"));

        bThHelper.sendApdu(ByteUtil.hexToStr(reset102), waitTime, false);
        // The key command is 0x13 followed by the key bytes; key {0x11, 0x22} gives 13 11 22.
        byte[] userKeyApdu = new byte[userKey.length+1];
        userKeyApdu[0] = 0x13;
        System.arraycopy(userKey, 0, userKeyApdu, 1, userKey.length);
        bThHelper.sendApdu(ByteUtil.hexToStr(userKeyApdu), waitTime, false);
        byte[] readApdu = new byte[]{0x12, (byte)(addr >> 4 & 0x0f), (byte)(addr & 0x0f), (byte)readLen};
        return bThHelper.sendApdu(ByteUtil.hexToStr(readApdu), waitTime, false);
    }

    /**
     * 写入两组内容，依次写入用户密钥，第一个EZ卡密钥，第一个EZ卡数据，第二个EZ卡密钥，第二个EZ卡数据
     * @param userKey 用户密钥
     * @param ez1KeyAddr 第一个埃斯类卡的密钥存储位置
     * @param ez1Key 第一个埃斯类卡的密钥
     * @param ez1Addr 第一个埃斯类卡数据存储位置
     * @param ez1Data 第一个埃斯类卡数据
     * @param ez2KeyAddr 第二个埃斯类卡的密钥存储位置
     * @param ez2Key 第二个埃斯类卡的密钥
     * @param ez2Addr 第二个埃斯类卡数据存储位置
     * @param ez2Data 第二个埃斯类卡数据
     * @throws CardException
     */
    public void writeLogicCard(byte[] userKey, byte ez1KeyAddr, byte[] ez1Key, byte ez1Addr, byte[] ez1Data, byte ez2KeyAddr,
                               byte[] ez2Key, byte ez2Addr, byte[] ez2Data) throws CardException {
        // No reset is sent before the key in the write methods.
        if(userKey == null || userKey.length <= 0)
            throw new CardException("1015", CardErrorUtil.getErrorMsg("1015"));

        byte[] userKeyApdu = new byte[userKey.length+1];
        userKeyApdu[0] = 0x13;
        System.arraycopy(userKey, 0, userKeyApdu, 1, userKey.length);
        bThHelper.sendApdu(ByteUtil.hexToStr(userKeyApdu), waitTime, false);

        // Each group is skipped without error when its key is empty or its data address is 0.
        writeData(ez1KeyAddr, ez1Key, ez1Addr, ez1Data);
        writeData(ez2KeyAddr, ez2Key, ez2Addr, ez2Data);

        // unReset runs only on success. An exception thrown above leaves the card unreleased.
        unReset();
    }

    /**
     * 写入一组数据，依次写入用户密钥，第一个EZ卡密钥，第一个EZ卡数据
     * @param userKey 用户密钥
     * @param ezKeyAddr 第一个埃斯类卡的密钥存储位置
     * @param ezKey 第一个埃斯类卡的密钥
     * @param ezAddr 第一个埃斯类卡数据存储位置
     * @param ezData 第一个埃斯类卡数据
     * @throws CardException
     */
    public void writeLogicCard(byte[] userKey, byte ezKeyAddr, byte[] ezKey, byte ezAddr, byte[] ezData) throws CardException {
        if(userKey == null || userKey.length <= 0)
            throw new CardException("1015", CardErrorUtil.getErrorMsg("1015"));

        byte[] userKeyApdu = new byte[userKey.length+1];
        userKeyApdu[0] = 0x13;
        System.arraycopy(userKey, 0, userKeyApdu, 1, userKey.length);
        bThHelper.sendApdu(ByteUtil.hexToStr(userKeyApdu), waitTime, false);

        writeData(ezKeyAddr, ezKey, ezAddr, ezData);
        unReset();
    }

    /**
     * 预留的用户密钥检查，当前不做任何处理
     * @param userKey 用户密钥
     */
    public void checkUserKey(byte[] userKey){

    }

    /**
     * 写入一组数据，只加密写入的数据内容
     * @param userKey 用户密钥
     * @param dataAddr 写卡开始的位置
     * @param data 写入的卡数据
     * @throws CardException
     */
    public void writeLogicCard(byte[] userKey, byte dataAddr, byte[] data) throws CardException {
        if(userKey == null || userKey.length <= 0)
            throw new CardException("1015", CardErrorUtil.getErrorMsg("1015"));

        byte[] userKeyApdu = new byte[userKey.length+1];
        userKeyApdu[0] = 0x13;
        System.arraycopy(userKey, 0, userKeyApdu, 1, userKey.length);
        bThHelper.sendApdu(ByteUtil.hexToStr(userKeyApdu), waitTime, false);

        // Data is checked only after the user key has already been sent.
        if(data == null || data.length <= 0)
            throw new CardException("1014", CardErrorUtil.getErrorMsg("1014"));
        // Head is 0x11, the two address nibbles, then the length as one byte.
        byte[] EZDataApduHead = new byte[]{0x11, (byte)(dataAddr >> 4 & 0x0f), (byte)(dataAddr & 0x0f), (byte)data.length};
        byte[] EZDataApdu = ByteUtil.bytePlus(EZDataApduHead, data);
        if(EZDataApdu != null){
            bThHelper.sendApdu(ByteUtil.hexToStr(EZDataApdu), waitTime, false);
        }
        unReset();
    }

    /**
     * A data address of 0 skips the whole group; 0x80 to 0xFF are written like any other. The key
     * command carries no length byte, unlike the data command. Empty data throws 1014 only after
     * the key was written.
     */
    private void writeData(byte keyAddr, byte[] key, byte dataAddr, byte[] data) throws CardException {
        //写密钥
        if(key != null && key.length > 0){
            if(dataAddr != 0){
                byte[] EZKeyApduHead = new byte[]{0x15, (byte)(keyAddr >> 4 & 0x0f), (byte)(keyAddr & 0x0f)};
                byte[] EZKeyApdu = ByteUtil.bytePlus(EZKeyApduHead, key);
                if(EZKeyApdu != null){
                    bThHelper.sendApdu(ByteUtil.hexToStr(EZKeyApdu), waitTime, false);

                    //写数据
                    if(data == null || data.length <= 0)
                        throw new CardException("1014", CardErrorUtil.getErrorMsg("1014"));
                    byte[] EZDataApduHead = new byte[]{0x11, (byte)(dataAddr >> 4 & 0x0f), (byte)(dataAddr & 0x0f), (byte)data.length};
                    byte[] EZDataApdu = ByteUtil.bytePlus(EZDataApduHead, data);
                    if(EZDataApdu != null) {
                        bThHelper.sendApdu(ByteUtil.hexToStr(EZDataApdu), waitTime, false);
                    }
                }
            }
        }
    }
}
