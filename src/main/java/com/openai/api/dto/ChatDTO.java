/*
 * Chat request that holds the client's fields together with routing data the server fills in. The
 * upstream URL, key and private-key record are never sent by the client.
 */
package com.openai.api.dto;

import com.openai.api.domain.MerchantPrivateKey;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ChatDTO implements Serializable {

    private String model;

    private List<MessageDTO> messages;

    private Boolean stream;

    /**
     * The snake_case name makes the Lombok accessors, and so the JSON property, match the upstream
     * request field.
     */
    private Integer max_tokens;

    /**
     * 上游接口地址
     */
    private String requestUrl;

    /**
     * 上游接口KEY
     */
    private String apiKey;

    /**
     * 是否私钥请求
     */
    private Boolean isPrivate;

    private MerchantPrivateKey merchantPrivateKey;

    /**
     * 官方KEY ID（渠道为渠道ID+8000000）
     */
    private Long merchantKeyId;

    /**
     * 请求消息的tokens
     */
    private Integer length;
}
