/*
 * Holds one APDU command string together with the SW1, SW2 and response values expected back;
 * RecvBean.checkResult compares a reply against these and skips any that are still null.
 */
package com.sollanex.tkb.btjar.bean;

/**
 * 一条Apdu指令的详细信息，包括对猜点返回指令的校验类型
 */

public class APDUBean {
    private String apdu;
    private String sw1;
    private String sw2;
    private String rsp;//返回内容

    public APDUBean(){}

    public APDUBean(String apdu, String sw1, String sw2, String rsp) {
        this.apdu = apdu;
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.rsp = rsp;
    }

    public String getApdu() {
        return apdu;
    }

    public void setApdu(String apdu) {
        // Trims the command, which the four-argument constructor does not do; a null argument
        // throws NullPointerException.
        this.apdu = apdu.trim();
    }

    public String getSw1() {
        return sw1;
    }

    public String getSw2() {
        return sw2;
    }

    public String getRsp() {
        return rsp;
    }

    /**
     * 设置某一个值，非此类中的字段则不进行赋值
     * @param val 值
     * @param tag sw1：SW1,sw2：SW2,返回rsp：RSP
     */
    public void setValue(String val, String tag){
        if(val == null || val.trim().length() == 0)
            return;
        if(tag == null || tag.trim().length() == 0)
            return;
        // Tags must match exactly and case-sensitively, so "sw1" or an unknown tag changes
        // nothing; a blank value leaves the earlier value in place.
        if(tag.equals("SW1"))
            sw1 = val.trim();
        if(tag.equals("SW2"))
            sw2 = val.trim();
        if(tag.equals("RSP"))
            rsp = val.trim();
    }

    @Override
    public String toString() {
        return "APDUBean{" +
                "apdu='" + apdu + '\'' +
                ", sw1='" + sw1 + '\'' +
                ", sw2='" + sw2 + '\'' +
                ", rsp='" + rsp + '\'' +
                '}';
    }
}
