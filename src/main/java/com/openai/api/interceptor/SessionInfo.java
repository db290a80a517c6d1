/*
 * Per-request login details: id, name and token.
 */
package com.openai.api.interceptor;

import lombok.Data;

/**
 * 会话信息
 */
@Data
public class SessionInfo implements Cloneable {

    private Long userId;

    private String userName;

    private String token;

    /**
     * The copy is shallow, which is enough here because every field is an immutable Long or
     * String.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
