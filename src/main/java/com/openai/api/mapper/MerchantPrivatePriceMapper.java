/*
 * Adds two custom queries, keyed by private key, to the inherited MerchantPrivatePrice CRUD.
 */
package com.openai.api.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.openai.api.domain.MerchantPrivatePrice;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * OPENAI Tokens使用明细 Mapper 接口
 * </p>
 *
 *  */
public interface MerchantPrivatePriceMapper extends BaseMapper<MerchantPrivatePrice> {


    /**
     * Returns one page of strings for a private key, with paging passed by name to the mapped SQL.
     */
    List<String> findPageDate(@Param("privateKey") String privateKey, @Param("pageIndex") Integer pageIndex, @Param("pageSize") Integer pageSize);


    /**
     * Takes no paging arguments, so it returns every matching row for the key.
     */
    List<MerchantPrivatePrice> findPageDateCount(@Param("privateKey") String privateKey);
}
