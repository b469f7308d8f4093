/*
 * Splits a hex reply into SW1, SW2 and response, using the layout that the sent command selects;
 * checkResult then compares each part with an APDUBean's expected values and throws CardException
 * 1011, 1012 or 1013 at the first mismatch.
 */
package com.sollanex.tkb.btjar.bean;

import com.sollanex.tkb.btjar.exception.CardException;
import com.sollanex.tkb.btjar.utils.CardErrorUtil;

/**
 * 蓝牙卡返回内容
 */

public class RecvBean {
    String sendApud;//发送的指令
    String sw1;
    String sw2;
    String rsp;
    String recvTxt;//接收的指令

    public RecvBean(String sendApud, String recvTxt){
        this.sendApud = sendApud;
        this.recvTxt = recvTxt;
        if(recvTxt != null){
            // The first four reply characters are always skipped. For commands not starting with
            // "6F", sw1 is characters 4–8 and the rest is rsp: "0102900011" gives sw1 "9000" and
            // rsp "11".
            if(sendApud.indexOf("6F") != 0){
                if(recvTxt.length() == 8){
                    sw1 = recvTxt.substring(4, 8);
                }else if(recvTxt.length() > 8){
                    sw1 = recvTxt.substring(4, 8);
                    rsp = recvTxt.substring(8, recvTxt.length());
                }
            } else {
                // For "6F" commands, a reply over 12 characters ends with sw2: at length 16, sw1
                // is 4–8, rsp is 8–12 and sw2 is 12–16; lengths 9–11 set only sw1.
                if(recvTxt.length() >= 8){
                    sw1 = recvTxt.substring(4, 8);
                }
                if(recvTxt.length() == 12){
                    sw2 = recvTxt.substring(8, 12);
                }
                if(recvTxt.length() > 12){
                    rsp = recvTxt.substring(8, recvTxt.length()-4);
                    sw2 = recvTxt.substring(recvTxt.length()-4, recvTxt.length());
                }
            }
        }
    }

    public void checkResult(APDUBean apduBean) throws CardException {

        if(apduBean.getSw1() != null){
            // Case is ignored; an expected value that is null is not checked, but a parsed field
            // that is null fails.
            if(sw1 == null || !sw1.toUpperCase().equals(apduBean.getSw1().toUpperCase()))
                throw new CardException("1011", CardErrorUtil.getErrorMsg("1011"));
        }
        if(apduBean.getSw2() != null){
            if(sw2 == null || !sw2.toUpperCase().equals(apduBean.getSw2().toUpperCase()))
                throw new CardException("1012", CardErrorUtil.getErrorMsg("1012"));
        }
        if(apduBean.getRsp() != null){
            if(rsp == null || !rsp.toUpperCase().equals(apduBean.getRsp().toUpperCase()))
                throw new CardException("1013", CardErrorUtil.getErrorMsg("1013"));
        }
    }

    @Override
    public String toString() {
        return "RecvBean{" +
                "sendApud='" + sendApud + '\'' +
                ", sw1='" + sw1 + '\'' +
                ", sw2='" + sw2 + '\'' +
                ", rsp='" + rsp + '\'' +
                ", recvTxt='" + recvTxt + '\'' +
                '}';
    }
}
