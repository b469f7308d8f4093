// Stand-in for the Baidu location SDK's LocationClientOption: keeps the settings a LocationClient is
// given. The stand-in client uses the scan span (repeat interval) and whether the address is wanted.
package com.baidu.location;

public class LocationClientOption {

    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }
}
