/*
 * Gives MyBatis-Plus CRUD access to the ChannelConfig table through BaseMapper.
 */
package com.openai.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.openai.api.domain.ChannelConfig;

public interface ChannelConfigMapper extends BaseMapper<ChannelConfig> {
}
