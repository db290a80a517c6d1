/*
 * Declares chat completion streaming, text sending and token-usage lookup for a key.
 */
package com.openai.api.service;

import com.openai.api.dto.ChatDTO;
import com.openai.api.dto.TokensDTO;
import com.openai.api.emitter.MySseEmitter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Contract only; implementations decide the transport and storage.
 */
public interface ChatService {
    /**
     * The response is pushed through the given emitter.
     */
    void completions(ChatDTO chatDto, HttpServletRequest request, MySseEmitter emitter);

    /**
     * The output is written to the raw servlet response.
     */
    void sendText(String message,String keys, HttpServletResponse response);

    /**
     * Usage is paged by index and size.
     */
    TokensDTO getTokensByKeys(String privateKey,Integer pageIndex ,Integer pageSize);
}
