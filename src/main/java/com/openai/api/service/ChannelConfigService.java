package com.openai.api.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.openai.api.domain.ChannelConfig;
import com.openai.api.domain.ChannelKey;
import com.openai.api.dto.ChannelConfigDTO;
import com.openai.api.dto.ChannelKeyDTO;

import java.util.List;

public interface ChannelConfigService  {

    /**
     * 添加渠道
     * @param channelConfigDTO
     */
    void addChannel(ChannelConfigDTO channelConfigDTO);

    /**
     * 修改渠道
     * @param channelConfigDTO
     */
    void updateChannel(ChannelConfigDTO channelConfigDTO);

    /**
     * 删除渠道
     * @param id
     */
    void delChannel(Long id);

    /**
     * 是否让渠道正在使用
     * @param id
     * @param isOpen
     */
    void updateOpenStatus(Long id,Boolean isOpen);

    /**
     * 添加渠道秘钥
     * @param channelKeyDTO
     */
    void addChannelKey(ChannelKeyDTO channelKeyDTO);

    /**
     * 渠道列表
     * @return
     */
    Page<ChannelConfig> channelList(ChannelConfigDTO channelConfigDTO);

    /**
     * 渠道秘钥列表
     * @return
     */
    Page<ChannelKey> channelKeyList(ChannelKeyDTO channelKeyDTO);

    /**
     * 让渠道正在使用,或者关闭 禁用
     * @param id
     * @param isOpen
     */
    void updateKeyOpenStatus(Long id,Boolean isOpen);


    List<ChannelConfig> selectMerchantChannel(Long merchantId,String model);

    /**
     * 轮询选中渠边秘钥
     * @param channelId 渠道ID
     * @return
     */
    ChannelKey selectMerchantChannelKey(Long channelId);
}
