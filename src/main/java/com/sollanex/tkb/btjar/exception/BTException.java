/*
 * Carries a numeric error code next to the usual message and cause, so Bluetooth scan and connect
 * failures can be told apart by code; the code can still be changed through its setter after
 * construction.
 */
package com.sollanex.tkb.btjar.exception;

public class BTException extends Exception {

    private int mErrorCode;
    /**
     * Codes as the helper uses them: 1000 when BLE is needed but the SDK is below JELLY_BEAN_MR2,
     * 1002 when the adapter does not reach STATE_ON, and 1003 when the application context was not
     * initialized.
     */
    public static final int BLUETOOTH_ERROR_CODE_1000 = 1000;
    public static final int BLUETOOTH_ERROR_CODE_1001 = 1001;
    public static final int BLUETOOTH_ERROR_CODE_1002 = 1002;
    public static final int BLUETOOTH_ERROR_CODE_1003 = 1003;
    public static final int BLUETOOTH_ERROR_CODE_1004 = 1004;

    public BTException(int mErrorCode){
        this.mErrorCode = mErrorCode;
    }

    public BTException(String detailMessage,int mErrorCode){
        super(detailMessage);
        this.mErrorCode = mErrorCode;
    }

    public BTException (String detailMessage, Throwable throwable,int mErrorCode){
        super(detailMessage,throwable);
        this.mErrorCode = mErrorCode;
    }

    public BTException(Throwable throwable,int mErrorCode){
        super(throwable);
        this.mErrorCode = mErrorCode;
    }
    public int getmErrorCode() {
        return mErrorCode;
    }

    public void setmErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }
}
