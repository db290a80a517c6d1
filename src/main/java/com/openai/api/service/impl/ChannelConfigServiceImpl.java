/*
 * Manages a merchant's upstream channels and each channel's keys through two mappers, turning DTOs
 * into entities with ChannelConverter. Deletion is soft: it sets the deleted flag, and every query
 * here filters deleted rows out. Listing pages channels for one merchant and adds a readable type
 * name. For routing, selectMerchantChannel returns the merchant's open channels whose models text
 * contains the requested model. selectMerchantChannelKey then picks one of the open keys of a
 * chosen channel in rotation, driven by one counter shared by all calls on this singleton service.
 */
package com.openai.api.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.openai.api.converter.ChannelConverter;
import com.openai.api.domain.ChannelConfig;
import com.openai.api.domain.ChannelKey;
import com.openai.api.dto.ChannelConfigDTO;
import com.openai.api.dto.ChannelKeyDTO;
import com.openai.api.mapper.ChannelConfigMapper;
import com.openai.api.mapper.ChannelKeyMapper;
import com.openai.api.service.ChannelConfigService;
import com.openai.api.validation.BizException;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChannelConfigServiceImpl implements ChannelConfigService {

    @Autowired
    private ChannelConverter channelConverter;

    @Autowired
    private ChannelConfigMapper channelConfigMapper;

    @Autowired
    private ChannelKeyMapper channelKeyMapper;

    /**
     * There is one counter for all channels and threads, so calls for other channels also advance
     * the rotation of any given channel.
     */
    private AtomicLong index = new AtomicLong();

    @Override
    public void addChannel(ChannelConfigDTO channelConfigDTO) {
        // Insert stores the converted entity as is, and no duplicate check is made here.
        ChannelConfig channelConfig = channelConverter.toChannelConfig(channelConfigDTO);
        channelConfigMapper.insert(channelConfig);
    }

    @Override
    public Page<ChannelConfig> channelList(ChannelConfigDTO channelConfigDTO) {
        // MyBatis-Plus Page takes the current page number first and the page size second.
        Page<ChannelConfig> page = new Page<>(channelConfigDTO.getPageIndex(), channelConfigDTO.getPageSize());
        LambdaQueryWrapper<ChannelConfig> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ChannelConfig::getMerchantId,channelConfigDTO.getMerchantId());
        queryWrapper.eq(ChannelConfig::getDeleted,false);
        // The name filter is added only for a non-blank name and matches it as a substring.
        queryWrapper.like(StrUtil.isNotBlank(channelConfigDTO.getName()),ChannelConfig::getName,channelConfigDTO.getName());
        queryWrapper.orderByDesc(ChannelConfig::getId);
        Page<ChannelConfig> resultPage = channelConfigMapper.selectPage(page, queryWrapper);
        // Only types 1, 2 and 3 get a name, for example type 3 becomes "Azure"; any other value
        // leaves typeName unset.
        if(resultPage.getTotal()>0){
            for (ChannelConfig record : resultPage.getRecords()) {
                Integer type = record.getType();
                switch (type){
                    case 1:
                        record.setTypeName("openai");break;
                    case 2:
                        record.setTypeName("自定义");break;
                    case 3:
                        record.setTypeName("Azure");break;
                }
            }
        }
        return resultPage;
    }

    @Override
    public void updateChannel(ChannelConfigDTO channelConfigDTO) {
        // updateById locates the row by the id carried in the DTO, so the DTO must contain it.
        ChannelConfig channelConfig = channelConverter.toChannelConfig(channelConfigDTO);
        channelConfigMapper.updateById(channelConfig);
    }

    @Override
    public void delChannel(Long id) {
        // The row is kept and only marked deleted, so it disappears from the list and routing
        // queries.
        ChannelConfig channelConfig = channelConfigMapper.selectById(id);
        if(channelConfig==null){
            throw new BizException("渠道不存在");
        }
        channelConfig.setDeleted(true);
        channelConfigMapper.updateById(channelConfig);
    }

    @Override
    public void updateOpenStatus(Long id, Boolean isOpen) {
        // Throws when the id is unknown instead of doing nothing, so callers learn of a bad id.
        ChannelConfig channelConfig = channelConfigMapper.selectById(id);
        if(channelConfig==null){
            throw new BizException("渠道不存在");
        }
        channelConfig.setIsOpen(isOpen);
        channelConfigMapper.updateById(channelConfig);
    }

    @Override
    public void addChannelKey(ChannelKeyDTO channelKeyDTO) {
        ChannelKey channelKey = channelConverter.toChannelKey(channelKeyDTO);
        channelKeyMapper.insert(channelKey);
    }

    @Override
    public Page<ChannelKey> channelKeyList(ChannelKeyDTO channelKeyDTO) {
        Page<ChannelKey> page = new Page<>(channelKeyDTO.getPageIndex(), channelKeyDTO.getPageSize());
        LambdaQueryWrapper<ChannelKey> queryWrapper = new LambdaQueryWrapper<>();
        // Keys are filtered by channel only, and no merchant check is made here.
        queryWrapper.eq(ChannelKey::getChannelId,channelKeyDTO.getChannelId());
        queryWrapper.eq(ChannelKey::getDeleted,false);
        queryWrapper.orderByDesc(ChannelKey::getId);
        return channelKeyMapper.selectPage(page, queryWrapper);
    }

    @Override
    public void updateKeyOpenStatus(Long id, Boolean isOpen) {
        ChannelKey channelKey = channelKeyMapper.selectById(id);
        if(channelKey==null){
            throw new BizException("渠道秘钥不存在");
        }
        channelKey.setIsOpen(isOpen);
        channelKeyMapper.updateById(channelKey);
    }

    @Override
    public List<ChannelConfig> selectMerchantChannel(Long merchantId,String model) {
        LambdaQueryWrapper<ChannelConfig> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ChannelConfig::getMerchantId,merchantId);
        queryWrapper.eq(ChannelConfig::getDeleted,false);
        queryWrapper.eq(ChannelConfig::getIsOpen,true);
        // This is a substring match on the models text, so a request for "m1" also matches a
        // channel that lists only "m10".
        queryWrapper.like(ChannelConfig::getModels,model);
        // Newest channels come first, and the caller receives that order.
        queryWrapper.orderByDesc(ChannelConfig::getId);
        return channelConfigMapper.selectList(queryWrapper);
    }

    @Override
    public ChannelKey selectMerchantChannelKey(Long channelId) {
        LambdaQueryWrapper<ChannelKey> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ChannelKey::getChannelId,channelId);
        queryWrapper.eq(ChannelKey::getDeleted,false);
        queryWrapper.eq(ChannelKey::getIsOpen,true);
        queryWrapper.orderByDesc(ChannelKey::getId);
        // Only keys that are not deleted and are open can be picked, newest first, so the rotation
        // is over a stable order.
        List<ChannelKey> channelKeys = channelKeyMapper.selectList(queryWrapper);

        if(CollectionUtil.isNotEmpty(channelKeys)){
            int size = channelKeys.size();
            // incrementAndGet runs before the modulo. With 3 keys, the first call gives 1 % 3 = 1
            // and picks the second key, and a counter of 7 picks 7 % 3 = 1 as well.
            Long l = index.incrementAndGet() % size;
            return channelKeys.get(l.intValue());
        }

        // Returns null when the channel has no usable key, so callers must check for it.
        return null;
    }
}
