/*
 * Unchecked exception carrying a message, thrown by the merchant service when an id matches no
 * row.
 */
package com.openai.api.validation;

/**
 * 业务异常
 */
public class BizException extends RuntimeException {

    public BizException(String message) {
        super(message);
    }
}
