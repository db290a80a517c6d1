/*
 * REST endpoints under /api/channel for managing channels and their keys: create, page, edit,
 * delete and enable or disable channels, then add, page and enable or disable channel keys. Each
 * handler hands the request to ChannelConfigService and wraps the outcome in a BaseResultDTO. Only
 * the add-channel and channel-list calls read the current session, writing its user id onto the
 * DTO as merchantId before the service sees it. Every other call forwards the client's ids and
 * fields unchanged.
 */
package com.openai.api.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.openai.api.domain.ChannelConfig;
import com.openai.api.domain.ChannelKey;
import com.openai.api.dto.BaseResultDTO;
import com.openai.api.dto.ChannelConfigDTO;
import com.openai.api.dto.ChannelKeyDTO;
import com.openai.api.interceptor.GlobalSession;
import com.openai.api.interceptor.SessionInfo;
import com.openai.api.service.ChannelConfigService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin
@RestController
@RequestMapping("/api/channel")
public class ChannelConfigController {

    private static final Logger log = LoggerFactory.getLogger(ChannelConfigController.class);

    @Autowired
    private ChannelConfigService channelConfigService;

    /**
     * 添加渠道
     * @param channelConfigDTO
     */
    @PostMapping("/addChannel")
    public BaseResultDTO addChannel(@RequestBody ChannelConfigDTO channelConfigDTO) {
        // 1. 通过 token 获取用户信息
        SessionInfo sessionInfo = GlobalSession.getSession();
        // Replaces any merchantId sent in the body, so the new channel is recorded against the
        // logged-in user rather than a value the client chose.
        channelConfigDTO.setMerchantId(sessionInfo.getUserId());

        // 2. 添加渠道
        channelConfigService.addChannel(channelConfigDTO);
        return BaseResultDTO.success();
    }

    /**
     * 查询渠道列表
     * @param channelConfigDTO
     * @return
     */
    @PostMapping("/channelList")
    public BaseResultDTO channelList(@RequestBody ChannelConfigDTO channelConfigDTO) {
        // 1. 通过 token 获取用户信息
        SessionInfo sessionInfo = GlobalSession.getSession();
        // The service receives the caller's id as merchantId whatever the client sent, before it
        // builds the page.
        channelConfigDTO.setMerchantId(sessionInfo.getUserId());

        // 2. 查询渠道列表
        Page<ChannelConfig> page = channelConfigService.channelList(channelConfigDTO);
        // The MyBatis-Plus Page carries both the records and the paging totals back to the client.
        return BaseResultDTO.success(page);
    }

    /**
     * 修改渠道
     * @param channelConfigDTO
     * @return
     */
    @PostMapping("/updateChannel")
    public BaseResultDTO updateChannel(@RequestBody ChannelConfigDTO channelConfigDTO) {
        // 1. 修改渠道
        channelConfigService.updateChannel(channelConfigDTO);
        // Success is returned whenever the service returns normally; a BizException thrown inside
        // it becomes an error result through GlobalExceptionHandler.
        return BaseResultDTO.success();
    }

    /**
     * 删除渠道
     * @param id
     * @return
     */
    @PutMapping("/delChannel")
    public BaseResultDTO delChannel(@RequestParam("id") Long id) {
        // The id is a required query parameter; if it is missing, binding fails before this method
        // runs and the generic error handler answers.
        channelConfigService.delChannel(id);
        return BaseResultDTO.success();
    }

    /**
     * 修改渠道状态
     * @param id
     * @return
     */
    @PutMapping("/updateOpenStatus")
    public BaseResultDTO updateOpenStatus(@RequestParam("id") Long id, @RequestParam("isOpen") Boolean isOpen) {
        log.info("修改渠道状态：id: {}， isOpen: {}", id, isOpen);
        // The flag is passed through as sent; what enabling or disabling means for the channel is
        // decided inside the service.
        channelConfigService.updateOpenStatus(id, isOpen);
        return BaseResultDTO.success("成功");
    }

    /**
     * 添加渠道秘钥
     * @param channelKeyDTO
     * @return
     */
    @PostMapping("/addChannelKey")
    public BaseResultDTO addChannelKey(@RequestBody ChannelKeyDTO channelKeyDTO) {
        // No session lookup happens here; the key DTO reaches the service with only the fields the
        // client supplied.
        channelConfigService.addChannelKey(channelKeyDTO);
        return BaseResultDTO.success();
    }

    /**
     * Filters and any paging values come from the JSON body, since this endpoint reads no query
     * parameters.
     */
    @PostMapping("/channelKeyList")
    public BaseResultDTO channelKeyList(@RequestBody ChannelKeyDTO channelKeyDTO) {
        // 查询渠道秘钥列表
        Page<ChannelKey> page = channelConfigService.channelKeyList(channelKeyDTO);
        return BaseResultDTO.success(page);
    }

    /**
     * 修改渠道秘钥状态
     * @param id
     * @param isOpen
     * @return
     */
    @PutMapping("/updateKeyOpenStatus")
    public BaseResultDTO updateKeyOpenStatus(@RequestParam("id") Long id, @RequestParam("isOpen") Boolean isOpen) {
        // The toggle is logged before the service call, so the request is on record even if the
        // update then fails.
        log.info("修改渠道秘钥状态：id: {}， isOpen: {}", id, isOpen);
        channelConfigService.updateKeyOpenStatus(id, isOpen);
        return BaseResultDTO.success("成功");
    }

}
