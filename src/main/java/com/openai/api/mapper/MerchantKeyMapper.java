/*
 * Gives MyBatis-Plus CRUD access to the MerchantKey table through BaseMapper.
 */
package com.openai.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.openai.api.domain.MerchantKey;

public interface MerchantKeyMapper extends BaseMapper<MerchantKey> {


}
