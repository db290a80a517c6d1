package com.openai.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * OPENAI私有KEY记录
 */
@TableName("t_merchant_private_key")
@Data
public class MerchantPrivateKey {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 商家ID
     */
    private Long merchantId;

    /**
     * 官方KEY ID
     */
    private Long merchantKeyId;

    /**
     * 私钥
     */
    private String privateKey;

    /**
     * 模型
     */
    private String model;

    /**
     * 总使用量
     */
    private Integer totalPrice;

    /**
     * 已使用量
     */
    private Integer usePrice;

    /**
     * 剩余使用量
     */
    private Integer residuePrice;

    /**
     * 总金额
     */
    private BigDecimal totalPriceB;

    /**
     * 已使用金额
     */
    private BigDecimal usePriceB;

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
     * 过期时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime expireTime;

    /**
     * 备注
     */
    private String remark;

}
