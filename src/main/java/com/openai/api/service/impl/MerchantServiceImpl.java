/*
 * Manages a merchant's upstream API keys and the private keys it issues, all through MyBatis-Plus
 * mappers. Upstream keys are converted from DTOs and have their content AES-encrypted by
 * encryptContent before insert or update; they can then be paged, toggled and soft-deleted.
 * Private keys are created in savePrivateKey with a fresh balance, then listed for the session's
 * merchant, renewed and soft-deleted. Their spending can also be summed per date from price rows.
 * When an id matches no row, the key methods throw BizException, but renewPrivateKey returns an
 * error result instead.
 */
package com.openai.api.service.impl;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.SymmetricAlgorithm;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.openai.api.converter.MerchantKeyConverter;
import com.openai.api.domain.MerchantKey;
import com.openai.api.domain.MerchantPrivateKey;
import com.openai.api.domain.MerchantPrivatePrice;
import com.openai.api.dto.BaseResultDTO;
import com.openai.api.dto.BatchAddPrivateKeyDTO;
import com.openai.api.dto.MerchantKeyDTO;
import com.openai.api.dto.MerchantKeyListDTO;
import com.openai.api.dto.MerchantPrivateKeyDTO;
import com.openai.api.dto.PrivateKeyPriceDTO;
import com.openai.api.dto.RenewPrivateKeyDTO;
import com.openai.api.interceptor.GlobalSession;
import com.openai.api.mapper.MerchantKeyMapper;
import com.openai.api.mapper.MerchantPrivateKeyMapper;
import com.openai.api.mapper.MerchantPrivatePriceMapper;
import com.openai.api.service.MerchantService;
import com.openai.api.validation.BizException;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MerchantServiceImpl implements MerchantService {

    @Autowired
    private MerchantKeyConverter merchantKeyConverter;

    @Autowired
    private MerchantKeyMapper merchantKeyMapper;

    @Autowired
    private MerchantPrivateKeyMapper merchantPrivateKeyMapper;

    @Autowired
    private MerchantPrivatePriceMapper merchantPrivatePriceMapper;

    @Override
    public void addKey(MerchantKeyDTO merchantKeyDTO) {
        // The converter builds the entity; content is then swapped for its ciphertext, and the
        // secret used is kept on the entity so the insert stores both.
        MerchantKey merchantKey = merchantKeyConverter.toDomain(merchantKeyDTO);
        this.encryptContent(merchantKey);
        merchantKeyMapper.insert(merchantKey);
    }

    @Override
    public Page<MerchantKey> keyList(MerchantKeyListDTO keyListDTO) {
        Page<MerchantKey> page = new Page<>(keyListDTO.getPageIndex(), keyListDTO.getPageSize());
        LambdaQueryWrapper<MerchantKey> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MerchantKey::getMerchantId, keyListDTO.getMerchantId());
        queryWrapper.eq(MerchantKey::getDeleted, false);
        // Soft-deleted keys remain in the table, so the deleted=false filter is what hides them;
        // ordering by id descending lists the most recently inserted first.
        queryWrapper.orderByDesc(MerchantKey::getId);
        return merchantKeyMapper.selectPage(page, queryWrapper);
    }

    @Override
    public void delKey(Long id) {
        MerchantKey merchantKey = merchantKeyMapper.selectById(id);
        if (merchantKey == null) {
            throw new BizException("官方key不存在");
        }
        // Soft delete: the row stays, and only the flag excludes it from keyList.
        merchantKey.setDeleted(true);
        merchantKeyMapper.updateById(merchantKey);
    }

    @Override
    public String addPrivateKey(MerchantPrivateKeyDTO merchantPrivateKeyDTO) {
        MerchantPrivateKey merchantPrivateKey = merchantKeyConverter.toMerchantPrivateKey(merchantPrivateKeyDTO);
        // Any key string, spent amount or creation time the DTO carries is overwritten before the
        // insert, and the generated key string is returned.
        return this.savePrivateKey(merchantPrivateKey);
    }

    @Override
    public Page<MerchantPrivateKey> getPrivateKeyList(String privateKey, Integer pageIndex, Integer pageSize) {
        Page<MerchantPrivateKey> page = new Page<>(pageIndex, pageSize);
        LambdaQueryWrapper<MerchantPrivateKey> queryWrapper = new LambdaQueryWrapper<>();
        // Scoped to the merchant of the current session rather than to an id from the request.
        queryWrapper.eq(MerchantPrivateKey::getMerchantId, GlobalSession.getUserId());
        queryWrapper.eq(MerchantPrivateKey::getDeleted, false);
        // The key filter applies only when privateKey is non-blank, so null or "" lists all of the
        // merchant's live keys.
        queryWrapper.eq(StrUtil.isNotBlank(privateKey), MerchantPrivateKey::getPrivateKey, privateKey);
        queryWrapper.orderByDesc(MerchantPrivateKey::getId);
        return merchantPrivateKeyMapper.selectPage(page, queryWrapper);
    }

    @Override
    public void delPrivateKey(Long id) {
        MerchantPrivateKey merchantPrivateKey = merchantPrivateKeyMapper.selectById(id);
        if (merchantPrivateKey == null) {
            throw new BizException("私钥不存在");
        }
        // Soft delete, matching the deleted=false filter in getPrivateKeyList.
        merchantPrivateKey.setDeleted(true);
        merchantPrivateKeyMapper.updateById(merchantPrivateKey);
    }

    @Override
    public Page<PrivateKeyPriceDTO> getPrivateKeyPrice(String privateKey, Integer pageIndex, Integer pageSize) {
        // 按日期汇总私钥的消费金额
        List<PrivateKeyPriceDTO> list = new ArrayList<>();
        // findPageDate supplies the dates for this page, and each date then runs its own query for
        // that key's price rows on that date.
        for (String useDate : merchantPrivatePriceMapper.findPageDate(privateKey, pageIndex, pageSize)) {
            PrivateKeyPriceDTO privateKeyPriceDTO = new PrivateKeyPriceDTO();
            privateKeyPriceDTO.setUseDate(useDate);
            // Starting from zero means a date with no matching rows reports 0 for all three
            // amounts.
            BigDecimal inputPrice = BigDecimal.ZERO;
            BigDecimal responsePrice = BigDecimal.ZERO;
            BigDecimal totalPrice = BigDecimal.ZERO;
            LambdaQueryWrapper<MerchantPrivatePrice> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(MerchantPrivatePrice::getPrivateKey, privateKey);
            queryWrapper.eq(MerchantPrivatePrice::getUseDate, useDate);
            for (MerchantPrivatePrice merchantPrivatePrice : merchantPrivatePriceMapper.selectList(queryWrapper)) {
                // Example: two rows with totals 0.50 and 0.25 on one date give totalPrice 0.75,
                // with BigDecimal keeping the sum exact.
                inputPrice = inputPrice.add(merchantPrivatePrice.getInputPriceB());
                responsePrice = responsePrice.add(merchantPrivatePrice.getResponsePriceB());
                totalPrice = totalPrice.add(merchantPrivatePrice.getTotalPriceB());
            }
            privateKeyPriceDTO.setInputPrice(inputPrice);
            privateKeyPriceDTO.setResponsePrice(responsePrice);
            privateKeyPriceDTO.setTotalPrice(totalPrice);
            list.add(privateKeyPriceDTO);
        }
        // Built by hand because the records are per-date sums, not a selectPage result. The total
        // is the number of entries findPageDateCount returns, not the size of this page.
        Page<PrivateKeyPriceDTO> page = new Page<>(pageIndex, pageSize);
        page.setRecords(list);
        page.setTotal(merchantPrivatePriceMapper.findPageDateCount(privateKey).size());
        return page;
    }

    @Override
    public BaseResultDTO renewPrivateKey(RenewPrivateKeyDTO renewPrivateKeyDTO) {
        LambdaQueryWrapper<MerchantPrivateKey> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MerchantPrivateKey::getPrivateKey, renewPrivateKeyDTO.getPrivateKey());
        // A key string that matches nothing yields an error result rather than an exception.
        MerchantPrivateKey merchantPrivateKey = merchantPrivateKeyMapper.selectOne(queryWrapper);
        if (merchantPrivateKey == null) {
            return BaseResultDTO.error("私钥不存在");
        }
        // Total and remaining both rise by the renewal while the spent amount stays the same:
        // total 10, residue 3 and a renewal of 5 give total 15 and residue 8, with 7 still spent.
        merchantPrivateKey.setTotalPriceB(merchantPrivateKey.getTotalPriceB().add(renewPrivateKeyDTO.getRenewPrice()));
        merchantPrivateKey.setResiduePriceB(merchantPrivateKey.getResiduePriceB().add(renewPrivateKeyDTO.getRenewPrice()));
        // A null expiry keeps the current one, so a top-up without a date leaves the expiry
        // unchanged.
        if (renewPrivateKeyDTO.getExpireTime() != null) {
            merchantPrivateKey.setExpireTime(renewPrivateKeyDTO.getExpireTime());
        }
        merchantPrivateKeyMapper.updateById(merchantPrivateKey);
        return BaseResultDTO.success();
    }

    @Override
    public String batchAddPrivateKey(BatchAddPrivateKeyDTO batchAddPrivateKeyDTO) {
        List<String> keyList = new ArrayList<>();
        // A fresh entity is converted on each pass, so the id written back by one insert does not
        // carry into the next one. A count of zero returns an empty string.
        for (int i = 0; i < batchAddPrivateKeyDTO.getCount(); i++) {
            MerchantPrivateKey merchantPrivateKey = merchantKeyConverter.toMerchantPrivateKey(batchAddPrivateKeyDTO);
            keyList.add(this.savePrivateKey(merchantPrivateKey));
        }
        // Three keys come back as one string of three lines, one key per line.
        return String.join("\n", keyList);
    }

    @Override
    public void updateOpenStatus(Long id, Boolean status) {
        // The row is loaded first so that an unknown id raises BizException instead of an update
        // that affects nothing; only isOpen changes.
        MerchantKey merchantKey = merchantKeyMapper.selectById(id);
        if (merchantKey == null) {
            throw new BizException("官方key不存在");
        }
        merchantKey.setIsOpen(status);
        merchantKeyMapper.updateById(merchantKey);
    }

    @Override
    public void updateKey(MerchantKeyDTO merchantKeyDTO) {
        MerchantKey merchantKey = merchantKeyConverter.toDomain(merchantKeyDTO);
        // Content is re-encrypted only when supplied. When it is, the given or newly generated
        // secret is stored with it, so ciphertext and secret stay a matching pair.
        if (StrUtil.isNotBlank(merchantKey.getContent())) {
            this.encryptContent(merchantKey);
        }
        merchantKeyMapper.updateById(merchantKey);
    }

    /**
     * 加密官方KEY，秘钥为空时随机生成16位
     */
    private void encryptContent(MerchantKey merchantKey) {
        if (StrUtil.isBlank(merchantKey.getSecretKey())) {
            merchantKey.setSecretKey(RandomUtil.randomString(16));
        }
        // The secret's bytes become the AES key, so a 16-character generated secret gives a
        // 16-byte, 128-bit key. The ciphertext is stored Base64-encoded, and decrypting it needs
        // this same secret.
        byte[] byteKey = SecureUtil.generateKey(SymmetricAlgorithm.AES.getValue(), merchantKey.getSecretKey().getBytes()).getEncoded();
        merchantKey.setContent(SecureUtil.aes(byteKey).encryptBase64(merchantKey.getContent()));
    }

    /**
     * 生成私钥并保存
     */
    private String savePrivateKey(MerchantPrivateKey merchantPrivateKey) {
        // "sk-" plus 48 random characters gives a 51-character key.
        merchantPrivateKey.setPrivateKey("sk-" + RandomUtil.randomString(48));
        // A new key starts unspent: the remaining amount equals the total and the spent amount is
        // zero, so a total of 20 leaves 20 remaining.
        merchantPrivateKey.setResiduePriceB(merchantPrivateKey.getTotalPriceB());
        merchantPrivateKey.setUsePriceB(BigDecimal.ZERO);
        merchantPrivateKey.setCreateTime(LocalDateTime.now());
        merchantPrivateKey.setDeleted(false);
        // The insert fills in the generated id, and the key string is returned for the caller to
        // show.
        merchantPrivateKeyMapper.insert(merchantPrivateKey);
        return merchantPrivateKey.getPrivateKey();
    }
}
