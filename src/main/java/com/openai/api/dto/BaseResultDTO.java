/*
 * Uniform response envelope with a numeric code, a message and optional data. The success
 * factories set code 200 with the fixed success message. The error factories default to code 500
 * and always leave data null.
 */
package com.openai.api.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 统一返回结果
 */
@Data
public class BaseResultDTO<T> implements Serializable {

    private Integer code;

    private String message;

    private T data;

    public static <T> BaseResultDTO<T> success() {
        return success("成功", null);
    }

    public static <T> BaseResultDTO<T> success(T data) {
        return success("成功", data);
    }

    public static <T> BaseResultDTO<T> success(String message, T data) {
        BaseResultDTO<T> result = new BaseResultDTO<>();
        result.setCode(200);
        result.setMessage(message);
        result.setData(data);
        return result;
    }

    /**
     * Example: error("x") yields code 500, message "x" and data null.
     */
    public static <T> BaseResultDTO<T> error(String message) {
        return error(500, message);
    }

    public static <T> BaseResultDTO<T> error(Integer code, String message) {
        BaseResultDTO<T> result = new BaseResultDTO<>();
        result.setCode(code);
        result.setMessage(message);
        return result;
    }
}
