/*
 * Holds one script: its tag, description, raw APDU text, the split command strings, the parsed
 * APDUBean list and log text; it only stores and returns these and does no parsing of its own.
 */
package com.sollanex.tkb.btjar.bean;

import java.util.Arrays;
import java.util.List;

/**
 * 描述脚本类实体
 */

public class ScriptBean {
    String tag;
    String description;
    String apduTxt;
    String[] apdus;
    /**
     * Not filled from apduTxt or apdus here; it is set only through setApduBeans.
     */
    List<APDUBean> apduBeans;
    String logs;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getApdus() {
        return apdus;
    }

    public void setApdus(String[] apdu) {
        // Keeps the caller's array itself, not a copy, so later changes to that array show here.
        this.apdus = apdu;
    }

    public String getLogs() {
        return logs;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public String getApduTxt() {
        return apduTxt;
    }

    public void setApduTxt(String apduTxt) {
        this.apduTxt = apduTxt;
    }

    public List<APDUBean> getApduBeans() {
        return apduBeans;
    }

    public void setApduBeans(List<APDUBean> apduBeans) {
        this.apduBeans = apduBeans;
    }

    @Override
    public String toString() {
        // The apduBeans list is left out of this text.
        return "ScriptBean{" +
                "tag='" + tag + '\'' +
                ", description='" + description + '\'' +
                ", apduTxt='" + apduTxt + '\'' +
                ", apdus=" + Arrays.toString(apdus) +
                ", logs='" + logs + '\'' +
                '}';
    }
}
