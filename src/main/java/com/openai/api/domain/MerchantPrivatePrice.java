/*
 * Represents a row of t_merchant_private_price for MyBatis-Plus, holding integer usage counters
 * per private key and model next to matching BigDecimal amount fields. In new objects inputPrice
 * and responsePrice start at 0, while totalPrice and residuePrice start null. createTime is
 * written to JSON as yyyy-MM-dd HH:mm:ss.
 */
package com.openai.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@TableName("t_merchant_private_price")
@Data
public class MerchantPrivatePrice {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 私钥
     */
    private String privateKey;

    /**
     * 模型
     */
    private String model;
    /**
     * 输入使用量
     */
    private Integer inputPrice = 0;
    /**
     * 响应使用量
     */
    private Integer responsePrice = 0;
    /**
     * 总金额
     */
    private Integer totalPrice;
    /**
     * 剩余使用量
     */
    private Integer residuePrice;

    /**
     * 输入金额
     */
    private BigDecimal inputPriceB;
    /**
     * 响应金额
     */
    private BigDecimal responsePriceB;
    /**
     * 总金额
     */
    private BigDecimal totalPriceB;
    /**
     * 剩余金额
     */
    private BigDecimal residuePriceB;

    /**
     * 逻辑删除
     */
    private Boolean deleted;

    /**
     * 创建时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTime;

    /**
     * 使用日期
     */
    private String useDate;

}
