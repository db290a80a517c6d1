package com.openai.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 商家官方KEY
 */
@TableName("t_merchant_key")
@Data
public class MerchantKey {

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
     * 加密秘钥
     */
    private String secretKey;

    /**
     * 加密后的官方KEY
     */
    private String content;

    /**
     * 模型
     */
    private String model;

    /**
     * 总金额
     */
    private Double totalPrice;

    /**
     * 已使用金额
     */
    private Double usePrice;

    /**
     * 剩余金额
     */
    private Double residuePrice;

    /**
     * 备注
     */
    private String remark;

    /**
     * 权重
     */
    private Integer weight;

    /**
     * 是否启用
     */
    private Boolean isOpen;

    /**
     * 逻辑删除
     */
    private Boolean deleted;

}
