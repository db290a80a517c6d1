package com.openai.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 渠道秘钥
 */
@TableName("t_channel_key")
@Data
public class ChannelKey {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 渠道ID
     */
    private Long channelId;

    /**
     * 渠道秘钥
     */
    private String channelKey;

    /**
     * 是否启用
     */
    private Boolean isOpen;

    /**
     * 逻辑删除
     */
    private Boolean deleted;

}
