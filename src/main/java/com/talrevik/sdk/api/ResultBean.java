/*
 * Base of the reply beans. getRc and getMsg return the same errorCode and errorMessage, and a
 * reply without errorCode reads as 0, the success value.
 */
package com.talrevik.sdk.api;

import java.io.Serializable;

/**
 * Common part of every backend reply: errorCode (0 is success) and errorMessage.
 */
public class ResultBean implements Serializable {
    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getRc() {
        return errorCode;
    }

    public String getMsg() {
        return errorMessage;
    }
}
