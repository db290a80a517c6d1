package com.openai.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 系统配置
 */
@TableName("t_config_data")
@Data
public class ConfigData {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 配置项
     */
    private String configKey;

    /**
     * 配置值
     */
    private String configValue;

}
