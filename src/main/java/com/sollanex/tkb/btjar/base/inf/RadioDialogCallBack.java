/*
 * Reports the offered list of values and the index of the one picked.
 */
package com.sollanex.tkb.btjar.base.inf;

import java.util.List;

/**
 * 单选列表对话框回调
 */
public interface RadioDialogCallBack {
    public void selected(List<String> vals, int which);
}
