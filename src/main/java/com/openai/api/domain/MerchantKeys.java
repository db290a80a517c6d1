package com.openai.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 商家KEY的tokens额度
 */
@TableName("t_merchant_keys")
@Data
public class MerchantKeys {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * KEY
     */
    private String merchantKeys;

    /**
     * 总tokens
     */
    private Integer totalTokens;

    /**
     * 已使用tokens
     */
    private Integer useToken;

    /**
     * 剩余tokens
     */
    private Integer residueToken;

    /**
     * 过期时间
     */
    private LocalDateTime expireTime;

}
