/*
 * Reports card command failures with a string error code kept apart from the message; the
 * Bluetooth helper throws it with code "9999" when no link is connected for an APDU.
 */
package com.sollanex.tkb.btjar.exception;

/**
 * 卡异常封装类
 */
public class CardException extends Exception {
    private static final long serialVersionUID = 1L;

    private String mErrorCode;

    public CardException(String errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public CardException(String detailMessage, Throwable throwable,String mErrorCode) {
        super(detailMessage, throwable);
        this.mErrorCode = mErrorCode;
    }

    public CardException(Throwable throwable,String mErrorCode) {
        super(throwable);
        this.mErrorCode = mErrorCode;
    }

    /**
     * The message stays null here, so only the code identifies the error.
     */
    public CardException(String mErrorCode){
        this.mErrorCode = mErrorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
