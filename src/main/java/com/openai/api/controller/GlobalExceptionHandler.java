/*
 * Turns exceptions thrown by controllers into BaseResultDTO error bodies, each with HTTP status
 * 200, so clients read success or failure from the body rather than the status code. A
 * BizException's message goes to the client as written, and a validation failure reports its first
 * field's message. Any other exception is logged and replaced with a fixed busy message.
 */
package com.openai.api.controller;

import cn.hutool.core.util.StrUtil;

import com.openai.api.dto.BaseResultDTO;
import com.openai.api.validation.BizException;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局异常处理
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Spring picks the most specific matching handler, so a BizException lands here rather than in
     * the catch-all Exception handler below.
     */
    @ExceptionHandler(BizException.class)
    @ResponseStatus(HttpStatus.OK)
    public BaseResultDTO<String> bindException(HttpServletRequest request, HttpServletResponse response,
                                                BizException exception) {
        return BaseResultDTO.error(exception.getMessage());
    }

    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.OK)
    public BaseResultDTO<String> otherException(HttpServletRequest request, HttpServletResponse response,
                                                 Exception exception) {
        // Unexpected failures are logged on the server only; the client never sees their text.
        log.error("biz error: {}", exception);
        return BaseResultDTO.error("系统繁忙，请稍后重试");
    }

    /**
     * validation异常拦截器，返回第一个字段校验的异常信息，
     * 取不到时返回异常本身的信息
     *
     * @param ex 参数校验异常
     * @return 错误结果
     */
    @ExceptionHandler({MethodArgumentNotValidException.class})
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public BaseResultDTO<String> validationException(MethodArgumentNotValidException ex) {
        // If there is no field error, getFieldError returns null and requireNonNull throws; that
        // and any other lookup failure are swallowed and fall through to the exception's own
        // message.
        try {
            String msg = Objects.requireNonNull(ex.getBindingResult().getFieldError()).getDefaultMessage();
            // An empty default message also falls through, so a blank string is never sent as the
            // error.
            if (StrUtil.isNotEmpty(msg)) {
                return BaseResultDTO.error(msg);
            }
        } catch (Exception ignored) {

        }
        // Reached when no usable field message exists; Spring's message for this exception is a
        // long technical summary of the binding errors.
        return BaseResultDTO.error(ex.getMessage());
    }

}
