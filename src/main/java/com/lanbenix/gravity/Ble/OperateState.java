/*
 * Five constants for the stages an operation moves through, ending in success or failure.
 */
package com.lanbenix.gravity.Ble;

public enum  OperateState {
    INIT,PENDING,RUNNING,RUNNED_SUCCESS,RUNNED_FAIL;
}
