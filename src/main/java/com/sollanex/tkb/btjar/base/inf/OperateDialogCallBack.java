/*
 * Listener with one method per dialog button, confirm and cancel.
 */
package com.sollanex.tkb.btjar.base.inf;

/**
 * 操作对话框按钮回调
 */
public interface OperateDialogCallBack {
    public void confirm();

    public void cancel();
}
