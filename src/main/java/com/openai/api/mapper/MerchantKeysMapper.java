/*
 * Gives MyBatis-Plus CRUD access to the MerchantKeys table through BaseMapper.
 */
package com.openai.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.openai.api.domain.MerchantKeys;

public interface MerchantKeysMapper extends BaseMapper<MerchantKeys> {


}
