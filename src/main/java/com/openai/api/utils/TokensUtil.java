/*
 * Estimates a token count as the byte length of the trimmed text in the JVM's default charset, so
 * results vary with that setting; null or empty text counts as 0.
 */
package com.openai.api.utils;

import cn.hutool.core.util.StrUtil;

import java.nio.charset.Charset;

public class TokensUtil {

    /**
     * 获取tokens
     */
    public static int getTokensCount(String content) {
        if (StrUtil.isNotEmpty(content)) {
            return content.trim().getBytes(Charset.defaultCharset()).length;
        }
        return 0;
    }

    public static void main(String[] args) {
        String str = "你好a";
        int length = str.getBytes(Charset.defaultCharset()).length;
        System.out.println(length);
    }
}
