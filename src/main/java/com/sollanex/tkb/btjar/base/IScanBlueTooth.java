package com.sollanex.tkb.btjar.base;

import com.sollanex.tkb.btjar.bean.ScanDeviceBean;
import com.sollanex.tkb.btjar.exception.BTException;

import java.util.List;

/**
 * 扫描回调：找到设备时 (devs, dev, null)，失败时 (null, null, e)
 */
public interface IScanBlueTooth {
    public void scanBlueTooth(List<ScanDeviceBean> devs, ScanDeviceBean dev, BTException e);

    /**
     * 扫描剩余时间，单位秒
     */
    public void scanTimeCallBack(int time);
}
