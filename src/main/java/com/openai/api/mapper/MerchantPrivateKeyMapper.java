package com.openai.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.openai.api.domain.MerchantPrivateKey;

/**
 * <p>
 * OPENAI私有KEY记录 Mapper 接口
 * </p>
 *
 *  */
public interface MerchantPrivateKeyMapper extends BaseMapper<MerchantPrivateKey> {


}
