/*
 * Callback that receives a single integer count from whichever object notifies it.
 */
package com.elneto.mibaby.asyncupload.interfacepackage;

public interface ListViewCountListener {
    void getCountListener(int num);
}
