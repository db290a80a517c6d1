/*
 * Binds the openai.* properties to the fallback upstream key, the default model and sampling
 * settings, and the upstream chat endpoint URL.
 */
package com.openai.api.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Data;

/**
 * OpenAI 官方接口配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "openai")
public class OpenAiConfig {

    /**
     * 默认KEY（渠道无秘钥时使用）
     */
    private String apiKey;

    /**
     * 默认模型
     */
    private String model;

    private Integer maxTokens;

    private Double temperature;

    /**
     * 官方对话接口地址
     */
    private String openaiApi;
}
