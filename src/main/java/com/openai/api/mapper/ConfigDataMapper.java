/*
 * Gives MyBatis-Plus CRUD access to the ConfigData table through BaseMapper.
 */
package com.openai.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.openai.api.domain.ConfigData;

public interface ConfigDataMapper extends BaseMapper<ConfigData> {

}
