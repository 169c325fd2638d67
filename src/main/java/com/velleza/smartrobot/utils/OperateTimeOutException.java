/*
 * Unchecked exception for timed-out operations, with or without a detail message.
 */
package com.velleza.smartrobot.utils;

public class OperateTimeOutException extends RuntimeException {
    private static final long serialVersionUID = 7248092113670203769L;

    public OperateTimeOutException() {
        super();
    }

    public OperateTimeOutException(String detailMessage) {
        super(detailMessage);
    }
}
