package com.openai.api.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.openai.api.domain.MerchantKey;
import com.openai.api.domain.MerchantPrivateKey;
import com.openai.api.dto.BaseResultDTO;
import com.openai.api.dto.BatchAddPrivateKeyDTO;
import com.openai.api.dto.MerchantKeyDTO;
import com.openai.api.dto.MerchantKeyListDTO;
import com.openai.api.dto.MerchantPrivateKeyDTO;
import com.openai.api.dto.PrivateKeyPriceDTO;
import com.openai.api.dto.RenewPrivateKeyDTO;

public interface MerchantService {

    /**
     * 添加Key
     * @param merchantKeyDTO
     */
    void addKey(MerchantKeyDTO merchantKeyDTO);

    /**
     * 查询KEYlist
     * @param keyListDTO
     * @return
     */
    Page<MerchantKey> keyList(MerchantKeyListDTO keyListDTO);

    /**
     * 删除KEY
     * @param id
     */
    void delKey(Long id);

    /**
     * 添加私有KEY
     * @param merchantPrivateKeyDTO
     */
    String addPrivateKey(MerchantPrivateKeyDTO merchantPrivateKeyDTO);

    /**
     * 私有KEY的list
     * @param privateKey
     * @param pageIndex
     * @param pageSize
     * @return
     */
    Page<MerchantPrivateKey> getPrivateKeyList(String privateKey,Integer pageIndex,Integer pageSize);

    /**
     * 删除私有KEY
     * @param id
     */
    void delPrivateKey(Long id);

    /**
     * 获取私有KEY的消耗情况
     * @param privateKey
     * @param pageIndex
     * @param pageSize
     * @return
     */
    Page<PrivateKeyPriceDTO> getPrivateKeyPrice(String privateKey,Integer pageIndex,Integer pageSize);

    /**
     * 续费私有KEY
     * @param renewPrivateKeyDTO
     * @return
     */
    BaseResultDTO renewPrivateKey(RenewPrivateKeyDTO renewPrivateKeyDTO);

    /**
     * 批量添加私有KEY
     * @param batchAddPrivateKeyDTO
     * @return
     */
    String batchAddPrivateKey(BatchAddPrivateKeyDTO batchAddPrivateKeyDTO);

    /**
     * 修改Key正在使用状态
     * @param id
     * @param status
     */
    void updateOpenStatus(Long id,Boolean status);

    /**
     * 修改key的信息
     * @param merchantKeyDTO
     */
    void updateKey(MerchantKeyDTO merchantKeyDTO);
}
