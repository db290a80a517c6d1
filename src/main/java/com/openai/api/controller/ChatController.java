/*
 * Accepts chat completion requests at /v1/chat/completions and streams the reply back as
 * server-sent events. The handler creates an emitter, queues ChatService.completions with that
 * emitter and the servlet request on a private thread pool, and returns the emitter at once.
 * Spring keeps the connection open while the worker writes events.
 */
package com.openai.api.controller;

import cn.hutool.json.JSONUtil;

import com.openai.api.dto.ChatDTO;
import com.openai.api.emitter.MySseEmitter;
import com.openai.api.service.ChatService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/v1")
public class ChatController {

    private static final Logger log = LoggerFactory.getLogger(ChatController.class);

    @Autowired
    private ChatService chatService;

    /**
     * Ten fixed threads and a queue of 100; once both are full, CallerRunsPolicy runs the chat on
     * the request thread, so the emitter is returned only after that reply is done.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(10, 10, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(100), new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * ChatGPT对话
     */
    @PostMapping("/chat/completions")
    public MySseEmitter completions(@RequestBody ChatDTO chatDTO, HttpServletRequest request) {
        log.info("聊天收到数据：{}", JSONUtil.toJsonStr(chatDTO));

        // The timeout of 560000 ms is nine minutes and twenty seconds.
        MySseEmitter sseEmitter = new MySseEmitter(560000L);

        threadPoolExecutor.submit(() -> {
            chatService.completions(chatDTO, request, sseEmitter);
        });

        return sseEmitter;
    }

}
