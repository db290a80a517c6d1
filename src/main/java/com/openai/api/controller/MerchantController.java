/*
 * Endpoints under /api/key for a merchant's keys. They cover model keys (add, page, edit, delete,
 * enable or disable) and generated private keys (single or batch creation, listing, deletion,
 * recharge and usage history, and recharge). Every handler delegates to MerchantService and wraps
 * the outcome in a BaseResultDTO. The three create calls and the key list write the session user's
 * id onto the DTO as merchantId. The create calls also fill in gpt-4 when no model is given, and
 * the remaining calls forward only what the client sent.
 */
package com.openai.api.controller;

import cn.hutool.core.util.StrUtil;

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
import com.openai.api.interceptor.GlobalSession;
import com.openai.api.interceptor.SessionInfo;
import com.openai.api.service.MerchantService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin
@RestController
@RequestMapping("/api/key")
public class MerchantController {

    private static final Logger log = LoggerFactory.getLogger(MerchantController.class);

    @Autowired
    private MerchantService merchantService;

    /**
     * 新增key
     * @return
     */
    @PostMapping("/addKey")
    public BaseResultDTO addKey(@RequestBody MerchantKeyDTO merchantKeyDTO) {
        // 1. 通过 token 获取用户信息
        SessionInfo sessionInfo = GlobalSession.getSession();
        // Overwrites any merchantId in the body, so the key is stored against the logged-in
        // merchant.
        merchantKeyDTO.setMerchantId(sessionInfo.getUserId());
        // isBlank treats null, empty and whitespace-only names alike, so a model of "" or "  "
        // also becomes gpt-4.
        if (StrUtil.isBlank(merchantKeyDTO.getModel())) { // 默认模型为 gpt-4
            merchantKeyDTO.setModel("gpt-4");
        }

        // This handler reports success whenever the service returns without throwing; a
        // BizException turns into an error body instead.
        merchantService.addKey(merchantKeyDTO);
        return BaseResultDTO.success();
    }

    /**
     * 获取商家可用key列表
     * @param merchantKeyListDTO
     * @return
     */
    @PostMapping("/keyList")
    public BaseResultDTO keyList(@RequestBody MerchantKeyListDTO merchantKeyListDTO) {
        // 1. 通过 token 获取用户信息
        SessionInfo sessionInfo = GlobalSession.getSession();
        // The service is given the caller's id whatever the body held, and the model is not
        // defaulted for listing.
        merchantKeyListDTO.setMerchantId(sessionInfo.getUserId());

        // 查询
        Page<MerchantKey> page = merchantService.keyList(merchantKeyListDTO);
        return BaseResultDTO.success(page);
    }

    /**
     * 修改key
     * @return
     */
    @PostMapping("/updateKey")
    public BaseResultDTO updateKey(@RequestBody MerchantKeyDTO merchantKeyDTO) {

        // No session lookup is made; the id and fields in the body reach the service as sent.
        merchantService.updateKey(merchantKeyDTO);
        return BaseResultDTO.success();
    }

    /**
     * 删除key
     * @param id
     * @return
     */
    @PutMapping("/delKey")
    public BaseResultDTO delKey(@RequestParam("id") Long id) {

        // Deletion is by the id from the query string alone.
        merchantService.delKey(id);
        return BaseResultDTO.success();
    }

    /**
     * 添加自定义密钥
     * @return
     */
    @PostMapping("/addPrivateKey")
    public BaseResultDTO addPrivateKey(@RequestBody MerchantPrivateKeyDTO merchantPrivateKeyDTO) {
        // 1. 通过 token 获取用户信息
        SessionInfo sessionInfo = GlobalSession.getSession();
        merchantPrivateKeyDTO.setMerchantId(sessionInfo.getUserId());
        if (StrUtil.isBlank(merchantPrivateKeyDTO.getModel())) { // 默认模型为 gpt-4
            merchantPrivateKeyDTO.setModel("gpt-4");
        }

        // The service returns the newly created private key string, and it becomes the payload of
        // the success result, so the client gets the key straight away.
        String privateKey = merchantService.addPrivateKey(merchantPrivateKeyDTO);
        return BaseResultDTO.success(privateKey);
    }

    /**
     * 查询自定义密钥可用列表
     * @return
     */
    @GetMapping("/getPrivateKeyList")
    public BaseResultDTO getPrivateKeyList(@RequestParam(value = "privateKey", required = false) String privateKey,
            @RequestParam(value = "pageIndex", required = false, defaultValue = "0") Integer pageIndex,
            @RequestParam(value = "pageSize", required = false, defaultValue = "10") Integer pageSize) {

        // All three parameters are optional: privateKey may be null, pageIndex defaults to 0 and
        // pageSize to 10. getPrivateKeyPrice below defaults pageIndex to 1 instead, and
        // MerchantService decides how each index maps to a page.
        Page<MerchantPrivateKey> page = merchantService.getPrivateKeyList(privateKey, pageIndex, pageSize);
        return BaseResultDTO.success(page);
    }

    /**
     * 删除自定义密钥
     * @param id
     * @return
     */
    @PutMapping("/delPrivateKey")
    public BaseResultDTO delPrivateKey(@RequestParam("id") Long id) {

        merchantService.delPrivateKey(id);
        return BaseResultDTO.success();
    }

    /**
     * 查询商家自定义密钥的充值和消费记录
     * @return
     */
    @GetMapping("/getPrivateKeyPrice")
    public BaseResultDTO getPrivateKeyPrice(@RequestParam("privateKey") String privateKey,
                                           @RequestParam(value = "pageIndex", required = false, defaultValue = "1") Integer pageIndex,
                                           @RequestParam(value = "pageSize", required = false, defaultValue = "10") Integer pageSize) {

        // Here privateKey is required, while pageIndex defaults to 1 and pageSize to 10.
        Page<PrivateKeyPriceDTO> page = merchantService.getPrivateKeyPrice(privateKey, pageIndex, pageSize);
        return BaseResultDTO.success(page);
    }

    /**
     * 商家自定义密钥充值
     * @param renewPrivateKeyDTO
     * @return
     */
    @PostMapping("/renewPrivateKey")
    public BaseResultDTO renewPrivateKey(@RequestBody @Validated RenewPrivateKeyDTO renewPrivateKeyDTO) {

        // @Validated with no group checks the default-group constraints of RenewPrivateKeyDTO; a
        // failure is answered by the validation handler with the first field's message. Otherwise
        // the service's own result is returned unchanged.
        return merchantService.renewPrivateKey(renewPrivateKeyDTO);
    }


    /**
     * 批量生成密钥
     * @return
     */
    @PostMapping("/batchAddPrivateKey")
    public BaseResultDTO  batchAddPrivateKey(@RequestBody BatchAddPrivateKeyDTO batchAddPrivateKeyDTO) {
        // 1. 通过 token 获取用户信息
        SessionInfo sessionInfo = GlobalSession.getSession();
        // The batch is stamped with the caller's id just like single creation, and it gets the
        // same gpt-4 default for a blank model.
        batchAddPrivateKeyDTO.setMerchantId(sessionInfo.getUserId());
        if (StrUtil.isBlank(batchAddPrivateKeyDTO.getModel())) { // 默认模型为 gpt-4
            batchAddPrivateKeyDTO.setModel("gpt-4");
        }

        // The service returns all generated keys as one string, which is sent back along with a
        // fixed success text.
        String keyList = merchantService.batchAddPrivateKey(batchAddPrivateKeyDTO);

        return BaseResultDTO.success("成功", keyList);
    }


    /**
     * 修改官方key状态
     * @param id
     * @return
     */
    @PutMapping("/updateOpenStatus")
    public BaseResultDTO updateOpenStatus(@RequestParam("id") Long id, @RequestParam("isOpen") Boolean isOpen) {
        // The requested toggle is logged before the service applies it.
        log.info("修改官方key状态：id: {}， isOpen: {}", id, isOpen);
        // The id and flag go to the service unchanged.
        merchantService.updateOpenStatus(id, isOpen);
        return BaseResultDTO.success("成功");
    }

}
