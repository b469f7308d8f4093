/*
 * Plain holder for one home-page button: its title, background and text colour values, drawable
 * id, a shown flag and a Class kept alongside them; every field has a getter and setter, and
 * nothing is validated.
 */
package com.sollanex.tkb.btjar.bean;

/**
 * 首页button内容及样式
 */

public class MainBtnBean {
    private String title;
    private int bg;
    private int textColor;
    private int drawableID;
    /**
     * The only constructor always assigns this flag, so the default true never survives
     * construction.
     */
    private boolean isShow = true;
    /**
     * Raw Class type, so any class can be stored with no generic check.
     */
    private Class mClass;

    public MainBtnBean(String title, int bg, int textColor, int drawableID, boolean isShow, Class mClass) {
        this.title = title;
        this.bg = bg;
        this.textColor = textColor;
        this.drawableID = drawableID;
        this.isShow = isShow;
        this.mClass = mClass;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public void setDrawableID(int drawableID) {
        this.drawableID = drawableID;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean show) {
        isShow = show;
    }

    public Class getmClass() {
        return mClass;
    }

    public void setmClass(Class mClass) {
        this.mClass = mClass;
    }
}
