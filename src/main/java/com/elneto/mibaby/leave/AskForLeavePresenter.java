package com.elneto.mibaby.leave;

/**
 * Holds no state or behaviour; its only member is an empty constructor.
 */
public class AskForLeavePresenter {

    public AskForLeavePresenter() {
    }

}
