/*
 * Upstream key input. Amounts arrive as strings, and content is plaintext here; encryptContent
 * replaces it with ciphertext before storage.
 */
package com.openai.api.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class MerchantKeyDTO implements Serializable {

    private Long id;

    private Long merchantId;

    /**
     * 加密秘钥，为空时随机生成
     */
    private String secretKey;

    /**
     * 官方KEY
     */
    private String content;

    private String model;

    private String totalPrice;

    private String usePrice;

    private String residuePrice;

    private String remark;

    private Integer weight;
}
