/*
 * Adds one paged string query to the inherited MerchantMsgWeb CRUD.
 */
package com.openai.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.openai.api.domain.MerchantMsgWeb;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 检测是否WEB对话来源 Mapper 接口
 *  */
public interface MerchantMsgWebMapper extends BaseMapper<MerchantMsgWeb> {

    /**
     * Binds keys, pageIndex and pageSize by name for the mapped SQL, which decides which strings
     * come back.
     */
    List<String> findPageDate(@Param("keys") String keys,@Param("pageIndex") Integer pageIndex,@Param("pageSize") Integer pageSize);
}
