/*
 * Keeps the current request's SessionInfo in a ThreadLocal. AccessInterceptor clears it at the
 * start of each request and fills it after a successful token lookup. Readers get either a clone
 * of the whole session or single fields, with -2 or "-" when there is no session or the field is
 * null.
 */
package com.openai.api.interceptor;

import java.util.Objects;

import lombok.SneakyThrows;

/**
 * ThreadLocal方式的全局会话
 */
public class GlobalSession {

    private static final ThreadLocal<SessionInfo> tlSession = new ThreadLocal<>();
    private static final Long DEFAULT_VALUE_LONG = -2L;
    public static final String DEFAULT_VALUE_STRING = "-";

    public static void removeThreadLocal() {
        tlSession.remove();
    }

    /**
     * 设置会话
     */
    public static void restoreSession(SessionInfo session) {
        // The assert runs only when assertions are enabled; a null session leaves the slot unset.
        assert tlSession.get() == null : "会话信息出现异常赋值！";
        if (Objects.nonNull(session)) {
            tlSession.set(session);
        }
    }

    /**
     * 获取会话
     */
    @SneakyThrows
    public static SessionInfo getSession() {
        final SessionInfo session = tlSession.get();
        if (Objects.isNull(session)) {
            return null;
        }
        // A clone is returned so callers cannot change the stored session through it;
        // @SneakyThrows rethrows a clone failure without declaring it.
        return (SessionInfo) session.clone();
    }

    public static Long getUserId() {
        final SessionInfo session = tlSession.get();
        if (session != null) {
            // -2 covers both a missing session and a session without a user id.
            return session.getUserId() != null ? session.getUserId() : DEFAULT_VALUE_LONG;
        }
        return DEFAULT_VALUE_LONG;
    }

    public static String getUserName() {
        final SessionInfo session = tlSession.get();
        if (session != null) {
            return session.getUserName() != null ? session.getUserName() : DEFAULT_VALUE_STRING;
        }
        return DEFAULT_VALUE_STRING;
    }

    public static String getToken() {
        final SessionInfo session = tlSession.get();
        if (session != null) {
            return session.getToken() != null ? session.getToken() : DEFAULT_VALUE_STRING;
        }
        return DEFAULT_VALUE_STRING;
    }
}
