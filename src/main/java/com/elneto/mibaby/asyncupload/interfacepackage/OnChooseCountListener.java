/*
 * Callback that is handed a chosen-item count as an integer.
 */
package com.elneto.mibaby.asyncupload.interfacepackage;

public interface OnChooseCountListener {
    void setChooseCount(int num);
}
