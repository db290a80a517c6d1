/*
 * Input for batchAddPrivateKey, which converts this DTO once per key and creates count keys
 * sharing the same settings.
 */
package com.openai.api.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class BatchAddPrivateKeyDTO implements Serializable {

    private Long merchantId;

    private Long merchantKeyId;

    private String model;

    private BigDecimal totalPriceB;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime expireTime;

    private String remark;

    /**
     * 生成数量
     */
    private Integer count;
}
