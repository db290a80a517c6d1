package com.openai.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.openai.api.domain.ChannelKey;

/**
 * 渠道秘钥表(ChannelKey)表数据库访问层
 *  */
public interface ChannelKeyMapper extends BaseMapper<ChannelKey> {

}
