package com.openai.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 渠道配置
 */
@TableName("t_channel_config")
@Data
public class ChannelConfig {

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
     * 渠道名称
     */
    private String name;

    /**
     * 类型：1 openai，2 自定义，3 Azure
     */
    private Integer type;

    /**
     * 渠道接口地址
     */
    private String baseUrl;

    /**
     * 支持的模型
     */
    private String models;

    /**
     * 是否启用
     */
    private Boolean isOpen;

    /**
     * 模型映射
     */
    private String modelsMapping;

    /**
     * 逻辑删除
     */
    private Boolean deleted;

    /**
     * 类型名称
     */
    @TableField(exist = false)
    private String typeName;

}
