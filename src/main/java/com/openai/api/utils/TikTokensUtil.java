/*
 * Counts tokens with the jtokkit library, either for one text under a model's encoding or summed
 * over a chat request's message contents.
 */
package com.openai.api.utils;

import cn.hutool.core.util.StrUtil;

import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.Encoding;
import com.knuddels.jtokkit.api.EncodingRegistry;
import com.knuddels.jtokkit.api.EncodingType;
import com.openai.api.dto.ChatDTO;
import com.openai.api.dto.MessageDTO;

import java.util.Optional;

/**
 * 按模型计算tokens
 */
public class TikTokensUtil {

    /**
     * One registry is built when the class loads and reused by every count.
     */
    private static final EncodingRegistry registry = Encodings.newDefaultEncodingRegistry();

    /**
     * 模型为空或未知时使用 cl100k_base
     */
    public static int tokens(String model, String text) {
        // Null or empty text returns 0 without looking up any encoding.
        if (StrUtil.isEmpty(text)) {
            return 0;
        }
        // An unknown model name gives an empty Optional from the registry and so falls back to
        // cl100k_base, just as a null model does.
        Encoding encoding = Optional.ofNullable(model).flatMap(registry::getEncodingForModel)
                .orElseGet(() -> registry.getEncoding(EncodingType.CL100K_BASE));
        return encoding.countTokens(text);
    }

    /**
     * 请求消息内容的tokens之和
     */
    public static int tokens(ChatDTO chatDTO) {
        int total = 0;
        // Only message contents are counted, not roles or per-message overhead: messages of 5 and
        // 7 tokens give 12.
        for (MessageDTO message : chatDTO.getMessages()) {
            total += tokens(chatDTO.getModel(), message.getContent());
        }
        return total;
    }
}
