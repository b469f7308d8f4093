/*
 * Drives a 4442 card through the shared Bluetooth helper. getCardType sends the reset-all command
 * and maps the first reply byte to a card type. Reading resets as 4442 and then sends a read
 * command. Writing sends the first key, then the data, then an optional second key. Read and write
 * check the connection first and fail with 9998; getCardType does not check it.
 */
package com.sollanex.tkb.btjar.ddutils;

import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.utils.ByteUtil;
import com.sollanex.tkb.btjar.utils.CardErrorUtil;
import com.sollanex.tkb.btjar.utils.CardTypeEnum;

/**
 * 卡4442类
 */

public class Card4442Util extends BaseCardUtil {

    protected Card4442Util() {
        super();
    }

    /**
     * 查询芯片类型
     * @return
     * @throws CardException
     */
    public CardTypeEnum getCardType() throws CardException {
        CardTypeEnum cte;
        // Uses a fixed 3000 ms, not waitTime.
        String recv = bThHelper.sendApdu(ByteUtil.hexToStr(resetAll), 3000, false);
        if(recv != null){
            byte[] data = ByteUtil.hexStr2Byte(recv);
            // A null or empty reply, or a first byte outside 1 to 4, gives UNKNOWN; a reply
            // starting "03" gives CARD4442.
            if(data.length >= 1)
            {
                if(data[0] == 0x01)
                    cte = CardTypeEnum.CPU;
                else if(data[0] == 0x02)
                    cte = CardTypeEnum.CARD102;
                else if(data[0] == 0x03)
                    cte = CardTypeEnum.CARD4442;
                else if(data[0] == 0x04)
                    cte = CardTypeEnum.CARD24;
                else
                    cte = CardTypeEnum.UNKNOWN;
            }else
                cte = CardTypeEnum.UNKNOWN;
        }else
            cte = CardTypeEnum.UNKNOWN;

        return cte;
    }

    /**
     * 从卡芯片中读取内容
     * @param addr 开始的位置
     * @param readLen 读取的长度
     * @return
     * @throws CardException
     */
    public String readLoginCard(byte addr, byte readLen) throws CardException {
        if(bThHelper != null && !bThHelper.isConnected())
            throw new CardException("9998", CardErrorUtil.getErrorMsg("9998"));
        // The reset must come before the read; its reply is discarded.
        bThHelper.sendApdu(ByteUtil.hexToStr(reset4442), waitTime, false);
        // Address and length go as single raw bytes, not split into nibbles as in the 102
        // commands.
        byte[] readApdu = new byte[]{0x30, addr, readLen};
        return bThHelper.sendApdu(ByteUtil.hexToStr(readApdu), waitTime, false);
    }

    /**
     * 向卡芯片中写入内容
     * @param addr 数据写入的位置
     * @param key1 第一组密钥
     * @param data 要写入的数据
     * @param key2 第二组密钥
     * @throws CardException
     */
    public void writeLogicCard(byte addr, byte[] key1, byte[] data, byte[] key2) throws CardException {
        if(bThHelper != null && !bThHelper.isConnected())
            throw new CardException("9998", CardErrorUtil.getErrorMsg("9998"));

        if(key1 == null || key1.length <= 0)
            throw new CardException("1015", CardErrorUtil.getErrorMsg("1015"));
        byte[] key1Head = new byte[]{0x33};
        byte[] key1Apdu = ByteUtil.bytePlus(key1Head, key1);
        bThHelper.sendApdu(ByteUtil.hexToStr(key1Apdu), waitTime, false);

        // Checked only after key1 was sent, so empty data throws 1014 once the key command has
        // already gone out.
        if(data == null || data.length <= 0)
            throw new CardException("1014", CardErrorUtil.getErrorMsg("1014"));
        // For example, three bytes at address 0x20 give the head 38 20 03, followed by the data.
        byte[] dataHead = new byte[]{0x38, addr, (byte)data.length};
        byte[] writeDataApdu = ByteUtil.bytePlus(dataHead, data);
        bThHelper.sendApdu(ByteUtil.hexToStr(writeDataApdu), waitTime, false);

        // A second key that is null or shorter than three bytes is skipped without error.
        if(key2 != null && key2.length >= 3){
            byte[] key2Head = new byte[]{0x32};
            byte[] key2Apdu = ByteUtil.bytePlus(key2Head, key2);
            bThHelper.sendApdu(ByteUtil.hexToStr(key2Apdu), waitTime, false);
        }
    }
}
