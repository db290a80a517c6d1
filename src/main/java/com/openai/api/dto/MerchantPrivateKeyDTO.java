/*
 * Input for addPrivateKey. Of its fields, privateKey and createTime are always overwritten by
 * savePrivateKey. The spent and remaining amounts are set there from totalPriceB, so only
 * totalPriceB sets the opening balance.
 */
package com.openai.api.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class MerchantPrivateKeyDTO implements Serializable {

    private Long id;

    private Long merchantId;

    private Long merchantKeyId;

    private String privateKey;

    private String model;

    private Integer totalPrice;

    private Integer usePrice;

    private Integer residuePrice;

    private BigDecimal totalPriceB;

    private Boolean deleted;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime expireTime;

    private String remark;
}
