/*
 * Gives MyBatis-Plus CRUD access to merchant accounts through BaseMapper.
 */
package com.openai.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.openai.api.domain.Merchant;

public interface MerchantMapper extends BaseMapper<Merchant> {

}
