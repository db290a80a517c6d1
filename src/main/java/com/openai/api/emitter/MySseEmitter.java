/*
 * Server-sent-events emitter that declares UTF-8 in the response content type, so multibyte text
 * in streamed events is decoded correctly by clients.
 */
package com.openai.api.emitter;

import java.nio.charset.StandardCharsets;

import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * UTF-8 编码的 SseEmitter
 */
public class MySseEmitter extends SseEmitter {

    public MySseEmitter(Long timeout) {
        super(timeout);
    }

    @Override
    protected void extendResponse(ServerHttpResponse outputMessage) {
        // The charset is set after super's call so it replaces the content type super set rather
        // than being overwritten by it.
        super.extendResponse(outputMessage);
        outputMessage.getHeaders().setContentType(new MediaType(MediaType.TEXT_EVENT_STREAM, StandardCharsets.UTF_8));
    }
}
