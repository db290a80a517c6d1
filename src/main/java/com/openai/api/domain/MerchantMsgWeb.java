package com.openai.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 对话消费记录
 */
@TableName("t_merchant_msg_web")
@Data
public class MerchantMsgWeb {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 官方KEY ID（渠道为渠道ID+8000000）
     */
    private Long merchantKeyId;

    /**
     * 私钥
     */
    private String merchantKeys;

    /**
     * 模型
     */
    private String model;

    /**
     * 提问
     */
    private String message;

    /**
     * 答复
     */
    private String response;

    /**
     * 输入tokens
     */
    private Integer inputToken;

    /**
     * 响应tokens
     */
    private Integer responseToken;

    /**
     * 总tokens
     */
    private Integer totalTokens;

    /**
     * 输入金额
     */
    private BigDecimal inputPrice;

    /**
     * 响应金额
     */
    private BigDecimal responsePrice;

    /**
     * 总金额
     */
    private BigDecimal totalPrice;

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
