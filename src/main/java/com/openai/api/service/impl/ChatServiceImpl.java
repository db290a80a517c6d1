/*
 * Serves chat completion requests: it authenticates the bearer key against stored private keys,
 * points the request at either a merchant channel endpoint or the upstream endpoint with a
 * decrypted merchant key, forwards it, and relays every response line to the client's SSE emitter.
 * checkParams validates the request and fills the ChatDTO with request URL, API key, merchant key
 * id and prompt token count, which completions then reads for the call and for billing. After a
 * successful reply, usage, price and the reduced private-key balance are stored. getTokensByKeys
 * separately sums stored usage per day for a key.
 */
package com.openai.api.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.UnicodeUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.SymmetricAlgorithm;
import cn.hutool.crypto.symmetric.SymmetricCrypto;
import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.openai.api.config.OpenAiConfig;
import com.openai.api.domain.ChannelConfig;
import com.openai.api.domain.ChannelKey;
import com.openai.api.domain.ConfigData;
import com.openai.api.domain.MerchantKey;
import com.openai.api.domain.MerchantKeys;
import com.openai.api.domain.MerchantMsgWeb;
import com.openai.api.domain.MerchantPrivateKey;
import com.openai.api.dto.ChatDTO;
import com.openai.api.dto.MessageDTO;
import com.openai.api.dto.TokensDTO;
import com.openai.api.dto.UseTokensDTO;
import com.openai.api.emitter.MySseEmitter;
import com.openai.api.mapper.ConfigDataMapper;
import com.openai.api.mapper.MerchantKeyMapper;
import com.openai.api.mapper.MerchantKeysMapper;
import com.openai.api.mapper.MerchantMsgWebMapper;
import com.openai.api.mapper.MerchantPrivateKeyMapper;
import com.openai.api.service.ChannelConfigService;
import com.openai.api.service.ChatService;
import com.openai.api.utils.KeySelectorUtil;
import com.openai.api.utils.TikTokensUtil;
import com.openai.api.utils.USDUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: OpenAi接口实现类
 */
@Service
public class ChatServiceImpl implements ChatService {


    private static final Logger log = LoggerFactory.getLogger(ChatServiceImpl.class);

    @Autowired
    private OpenAiConfig openAiConfig;

    @Autowired
    private MerchantKeysMapper merchantKeysMapper;
    @Autowired
    private MerchantMsgWebMapper merchantMsgWebMapper;
    @Autowired
    private MerchantKeyMapper merchantKeyMapper;
    @Autowired
    private MerchantPrivateKeyMapper merchantPrivateKeyMapper;
    @Autowired
    private ChannelConfigService channelConfigService;
    @Autowired
    private ConfigDataMapper configDataMapper;

    /**
     * Round-robin counter shared by all requests to this singleton service; incrementAndGet gives
     * each concurrent request its own value, so picks spread across a merchant's channels and the
     * official slot.
     */
    private AtomicLong index = new AtomicLong();

    private Boolean isOpenChannel = true;// 是否开启渠道服务接口

    /**
     * 功能描述：请求接口
     */


    @Override
    public void completions(ChatDTO chatDTO, HttpServletRequest request, MySseEmitter sseEmitter) {
        // May be null when the header is absent; removePrefix and trim then yield a blank key,
        // which checkParams rejects.
        String keys = request.getHeader(Header.AUTHORIZATION.getValue());
        try {
            // 解析key，获取业务信息
            // 服务器会去掉请求头末尾的空格，"Bearer " 到达时为 "Bearer"
            String privateKey = StrUtil.trim(StrUtil.removePrefix(keys, "Bearer"));
            // checkParams returns true when it has already sent the client a reason, so only
            // completing the emitter is left; on false the DTO carries URL, key, merchant key id
            // and prompt length.
            if (checkParams(chatDTO, sseEmitter, privateKey)) {
                sseEmitter.complete();
                return;
            }
            // 设置默认值
            this.setDefaultValue(chatDTO);
            // 发送请求
            Map<String, Object> params = MapUtil.builder(new HashMap<String, Object>())
                    .put("stream", chatDTO.getStream()).put("max_tokens", chatDTO.getMax_tokens()).put("model", chatDTO.getModel())
                    .put("temperature", openAiConfig.getTemperature()).put("messages", chatDTO.getMessages())
                    .build();
            // executeAsync returns before the body is read, which lets the streaming branch read
            // bodyStream line by line as chunks arrive.
            HttpResponse result;
            try {
                // A channel with no stored ChannelKey leaves the API key blank, so the configured
                // default key is used for that channel URL.
                if (StrUtil.isBlank(chatDTO.getApiKey())) {
                    chatDTO.setApiKey(openAiConfig.getApiKey());
                }
                result = HttpRequest.post(chatDTO.getRequestUrl())
                        .header(Header.CONTENT_TYPE, "application/json")
                        .header(Header.AUTHORIZATION, "Bearer " + chatDTO.getApiKey())
                        .body(JSONUtil.toJsonStr(params))
                        .executeAsync();
            } catch (Exception e) {
                e.printStackTrace();
                sseEmitter.send("网络不好，请重新再试");
                sseEmitter.complete();
                return;
            }
            // 定义标识符  判断开头是否是数据，true开始放行，false不放行
            boolean flag = false;
            // Sticky error state: once any line contains "error":, that line and every later one
            // is logged and collected, and the request ends without billing.
            boolean printErrorMsg = false;
            StringBuilder errMsg = new StringBuilder();

            // Collects only the assistant text, which is later token-counted for billing and
            // stored as the response.
            StringBuilder resultMsg = new StringBuilder();
            // 同步非流式输出
            if (!chatDTO.getStream()) {
                // The whole body is forwarded to the client unchanged as one SSE event; text is
                // extracted from it only for logging and billing.
                String msgResult = result.body();
                // 输出至对话界面
                sseEmitter.send(msgResult);
                log.info("非流式ChatGPT返回：{}", msgResult);
                if (msgResult.contains("\"error\":")) {
                    printErrorMsg = true;
                }
                if (printErrorMsg) {
                    log.error(msgResult);
                    errMsg.append(msgResult);
                }
                // Captures the first "content" value up to the next quote, allowing spaces after
                // the colon; with a single match, flag only gates out a reply made only of
                // newlines.
                Pattern patternAll = Pattern.compile("\"content\":\\s*\"([^\"]+)\"");
                Matcher m = patternAll.matcher(msgResult);
                if (m.find()) {
                    String data = m.group(1);
                    if (!data.matches("\\n+")) {
                        if (!flag) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        log.info("非流式响应数据：{}", data);
                        resultMsg.append(data);
                    }
                }
            } else {
                // Each line from the upstream stream is one SSE line (data lines and blank
                // separators); the reader is closed in finally even if sending to the client
                // fails.
                BufferedReader reader = new BufferedReader(new InputStreamReader(result.bodyStream()));
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        String msgResult = UnicodeUtil.toString(line);
                        sseEmitter.send(msgResult);
                        if (msgResult.contains("\"error\":")) {
                            printErrorMsg = true;
                        }
                        if (printErrorMsg) {
                            log.error(msgResult);
                            errMsg.append(msgResult);
                        }
                        // Unlike the non-stream pattern, this needs no space after the colon and
                        // matches the empty string, so each chunk's delta text, including empty
                        // pieces, is captured.
                        Pattern pattern = Pattern.compile("\"content\":\"(.*?)\"");
                        Matcher m = pattern.matcher(msgResult);
                        // 判断是否找到匹配
                        if (m.find()) {
                            String data = m.group(1);
                            // 判断开头是否是数据，true开始放行，false不放行
                            if (!data.matches("\\n+")) {
                                if (!flag) {
                                    flag = true;
                                }
                            }
                            if (flag) {
                                log.info("流式响应数据：{}", data);
                                resultMsg.append(data);
                            }
                        }
                    }
                } finally {
                    reader.close();
                }
            }
            if (printErrorMsg) {
                // Only matches "message": with one space after the colon; when nothing matches,
                // the upstream error was still logged line by line above.
                Pattern pa = Pattern.compile("\"message\": \"(.*?)\"");
                Matcher m1 = pa.matcher(errMsg.toString());
                if (m1.find()) {
                    log.error(m1.group(1));
                }
                // The client gets a generic retry message after the raw error lines already
                // forwarded, and nothing is billed for this request.
                sseEmitter.send("网络不好，请重新再试");
                sseEmitter.complete();
                return;
            }
            log.info("响应数据成功：{}", resultMsg.toString());
            // The client's stream is closed before usage is counted and stored, so billing does
            // not delay the reply.
            sseEmitter.complete();
            // Response tokens are counted on the extracted text; with a 30-token prompt and
            // 20-token reply, totalLength is 50.
            int length = TikTokensUtil.tokens(chatDTO.getModel(), resultMsg.toString());
            int totalLength = chatDTO.getLength() + length;
            // 仅私钥请求记录消费
            if (chatDTO.getIsPrivate() == null || !chatDTO.getIsPrivate()) {
                return;
            }
            MerchantPrivateKey merchantPrivateKey = chatDTO.getMerchantPrivateKey();
            // 数据入库
            MerchantMsgWeb merchantMsgWeb = new MerchantMsgWeb();
            merchantMsgWeb.setMerchantKeyId(chatDTO.getMerchantKeyId());
            merchantMsgWeb.setMerchantKeys(merchantPrivateKey.getPrivateKey());
            // Only the last message of the conversation is stored as the question, though input
            // tokens cover all messages.
            MessageDTO messageDTO = chatDTO.getMessages().get(chatDTO.getMessages().size() - 1);
            merchantMsgWeb.setModel(chatDTO.getModel());
            merchantMsgWeb.setMessage(messageDTO.getContent());
            merchantMsgWeb.setResponse(resultMsg.toString());
            merchantMsgWeb.setInputToken(chatDTO.getLength());
            merchantMsgWeb.setResponseToken(length);
            merchantMsgWeb.setTotalTokens(totalLength);
            // 先统计金额，后保存
            this.calculatePrice(merchantMsgWeb);

            // useDate is the day string that getTokensByKeys groups on.
            merchantMsgWeb.setCreateTime(LocalDateTime.now());
            merchantMsgWeb.setUseDate(DateUtil.today());
            merchantMsgWebMapper.insert(merchantMsgWeb);

            // 扣减私钥余额
            BigDecimal oldResiduePrice = merchantPrivateKey.getResiduePriceB();
            // The balance is reduced with ceiling rounding at 6 decimals while usage is added with
            // half-up, so e.g. 10 - 0.0000125 gives 9.999988 and usage grows by 0.000013. The
            // balance may drop below zero; checkParams only rejects a negative balance on the next
            // request.
            merchantPrivateKey.setResiduePriceB(merchantPrivateKey.getResiduePriceB().subtract(merchantMsgWeb.getTotalPrice()).setScale(6, BigDecimal.ROUND_CEILING));
            BigDecimal oldUsePrice = merchantPrivateKey.getUsePriceB();
            merchantPrivateKey.setUsePriceB(merchantPrivateKey.getUsePriceB().add(merchantMsgWeb.getTotalPrice()).setScale(6, BigDecimal.ROUND_HALF_UP));
            log.info("===== 实时更新私钥余额：KEY:{} 消耗：{} 已使用：{} -- {} 剩余：{} -- {} =====", maskKey(merchantPrivateKey.getPrivateKey()), merchantMsgWeb.getTotalPrice(), oldUsePrice, merchantPrivateKey.getUsePriceB(), oldResiduePrice, merchantPrivateKey.getResiduePriceB());
            // Writes the whole entity loaded in checkParams, so the balance fields reflect that
            // earlier read plus this request's charge.
            merchantPrivateKeyMapper.updateById(merchantPrivateKey);
        } catch (Exception e) {
            e.printStackTrace();
            sseEmitter.completeWithError(e);
        }
    }

    /**
     * 功能描述：计算金额
     */
    private void calculatePrice(MerchantMsgWeb merchantMsgWeb) {
        // Branch order matters: "gpt-3.5-turbo-16k" is tested before "gpt-3.5-turbo" because the
        // latter is a substring of the former. For any other model no price is set and the log
        // shows the prices still on the row.
        String model = merchantMsgWeb.getModel();
        // 提问和答复
        if (model.contains("gpt-4")) {
            // gpt-4..........................................
            BigDecimal inputPrice = USDUtil.requestFourToken(merchantMsgWeb.getInputToken());
            BigDecimal responsePrice = USDUtil.responseFourToken(merchantMsgWeb.getResponseToken());
            BigDecimal totalPrice = inputPrice.add(responsePrice).setScale(6, BigDecimal.ROUND_HALF_UP);
            merchantMsgWeb.setInputPrice(inputPrice);
            merchantMsgWeb.setResponsePrice(responsePrice);
            merchantMsgWeb.setTotalPrice(totalPrice);
        } else if (model.contains("gpt-3.5-turbo-16k")) {
            // gpt-3.5-turbo-16k..........................................
            BigDecimal inputPrice = USDUtil.requestThreekToken(merchantMsgWeb.getInputToken());
            BigDecimal responsePrice = USDUtil.responseThreekToken(merchantMsgWeb.getResponseToken());
            BigDecimal totalPrice = inputPrice.add(responsePrice).setScale(6, BigDecimal.ROUND_HALF_UP);
            merchantMsgWeb.setInputPrice(inputPrice);
            merchantMsgWeb.setResponsePrice(responsePrice);
            merchantMsgWeb.setTotalPrice(totalPrice);
        } else if (model.contains("gpt-3.5-turbo")) {
            // gpt-3.5..........................................
            BigDecimal inputPrice = USDUtil.requestThreeToken(merchantMsgWeb.getInputToken());
            BigDecimal responsePrice = USDUtil.responseThreeToken(merchantMsgWeb.getResponseToken());
            BigDecimal totalPrice = inputPrice.add(responsePrice).setScale(6, BigDecimal.ROUND_HALF_UP);
            merchantMsgWeb.setInputPrice(inputPrice);
            merchantMsgWeb.setResponsePrice(responsePrice);
            merchantMsgWeb.setTotalPrice(totalPrice);
        }
        log.info("=== 实时计算消费金额：请求：{}，响应：{}，总计：{} ===", merchantMsgWeb.getInputPrice(), merchantMsgWeb.getResponsePrice(), merchantMsgWeb.getTotalPrice());
    }

    private void setDefaultValue(ChatDTO chatDTO) {
        // Fills only missing values; explicit stream=false from the caller is kept and selects the
        // non-streaming branch in completions.
        if (StrUtil.isBlank(chatDTO.getModel())) {
            chatDTO.setModel(openAiConfig.getModel());
        }
        if (chatDTO.getStream() == null) {
            chatDTO.setStream(true);
        }
        if (chatDTO.getMax_tokens() == null) {
            chatDTO.setMax_tokens(openAiConfig.getMaxTokens());
        }
    }

    /**
     * 功能描述：检查参数
     */
    private boolean checkParams(ChatDTO chatDTO, MySseEmitter sseEmitter, String keys) throws IOException {
        // Checks run in order (blank key, empty messages, unknown key, disabled, negative balance,
        // expired) and the first failure sends its message and returns true.
        if (StrUtil.isBlank(keys)) {
            sseEmitter.send("认证信息参数不能为空");
            return true;
        }
        // 校验请求消息
        List<MessageDTO> messages = chatDTO.getMessages();
        if (CollectionUtil.isEmpty(messages)) {
            sseEmitter.send("请求消息不能为空");
            return true;
        }
        // 验证密钥是否存在验证代码
        LambdaQueryWrapper<MerchantPrivateKey> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MerchantPrivateKey::getPrivateKey, keys);
        MerchantPrivateKey merchantPrivateKey = merchantPrivateKeyMapper.selectOne(queryWrapper);
        if (merchantPrivateKey == null) {
            log.error("=== 【检查私钥信息】私钥认证信息不存在:{} ===", maskKey(keys));
            sseEmitter.send("私钥认证信息不存在");
            return true;
        }
        if (merchantPrivateKey.getDeleted()) {
            log.error("=== 【检查私钥信息】私钥认证禁止使用:{} ===", maskKey(keys));
            sseEmitter.send("私钥认证禁止使用");
            return true;
        }
        // Compared with zero strictly, so a balance of exactly zero still passes.
        if (merchantPrivateKey.getResiduePriceB().compareTo(BigDecimal.ZERO) < 0) {
            log.error("=== 【检查私钥信息】私钥金额不足:{} ===", maskKey(keys));
            sseEmitter.send("金额不足，请充值！");
            return true;
        }
        // A key with no expiry time never expires.
        if (merchantPrivateKey.getExpireTime() != null && merchantPrivateKey.getExpireTime().isBefore(LocalDateTime.now())) {
            log.error("=== 【检查私钥信息】私钥已过期:{} ===", maskKey(keys));
            sseEmitter.send("私钥已过期，请进入官网续费！");
            return true;
        }
        // Marks the request for billing in completions; every request that gets past these checks
        // is marked.
        chatDTO.setIsPrivate(true);
        chatDTO.setMerchantPrivateKey(merchantPrivateKey);

        // Loads every config row and picks flags by key; "1" on is_open_channel enables channel
        // routing, and "0" on is_open_ai sends even the official slot to a channel.
        List<ConfigData> configDataList = configDataMapper.selectList(null);
        ConfigData channelConfigData = getConfigData(configDataList, "is_open_channel");
        // 在使用渠道接口情况下启用官方接口，默认官方和渠道混合使用
        ConfigData aiConfigData = getConfigData(configDataList, "is_open_ai");

        // **********************************选择渠道服务接口********************************/
        // 满足条件：开启了渠道服务，是否开启接口混合调用，并且查询商家有关联的渠道信息
        // 开启了是否开启接口混合调用：启用官方接口和渠道接口混合使用
        if (channelConfigData.getConfigValue().equals("1")) {
            Long merchantId = merchantPrivateKey.getMerchantId();
            // Model is reduced to a family ("gpt-3.5" or "gpt-4") for the channel lookup; other
            // models give null.
            String model = this.getModel(chatDTO.getModel());
            // 查询该用户是否存在渠道接口，如果有，则用，如果没有，继续向下
            List<ChannelConfig> channelConfigs = channelConfigService.selectMerchantChannel(merchantId, model);
            if (CollectionUtil.isNotEmpty(channelConfigs)) {
                // One extra slot is added for the official endpoint, so with 3 channels size is 4
                // and counter values mod 4 give 0, 1, 2 for channels and 3 for official.
                int size = channelConfigs.size() + 1;
                // 轮询选择接口URl
                Long l = index.incrementAndGet() % size;
                // Either a channel slot was drawn or the official endpoint is disabled; e.g. with
                // 3 channels, counter 7 gives l=3, which is the official slot and falls to the
                // channel branch only when is_open_ai is "0".
                if (l.intValue() + 1 != size || aiConfigData.getConfigValue().equals("0")) {
                    log.info("======>>>>>>>>>>>>> 使用渠道接口 <<<<<<<<<<<<<======");
                    ChannelConfig channelConfig = null;
                    // When the official slot was drawn but disabled, l equals the channel count
                    // and the last channel is used instead.
                    if (l.intValue() == channelConfigs.size()) {
                        channelConfig = channelConfigs.get(l.intValue() - 1);
                    } else {
                        channelConfig = channelConfigs.get(l.intValue());
                    }
                    chatDTO.setRequestUrl(channelConfig.getBaseUrl());
                    // 查看渠道key信息
                    ChannelKey channelKey = channelConfigService.selectMerchantChannelKey(channelConfig.getId());
                    if (channelKey != null) {
                        chatDTO.setApiKey(channelKey.getChannelKey());
                    }
                    // 计算此次消息的token值
                    int length = TikTokensUtil.tokens(chatDTO);
                    // Prompt tokens are counted once here so completions can add response tokens
                    // for billing; the channel id is then shifted, e.g. channel 12 is recorded as
                    // 8000012.
                    chatDTO.setLength(length);
                    // 使用的渠道ID+8000000(虚拟merchantKeys.id)
                    chatDTO.setMerchantKeyId(channelConfig.getId() + 8000000L);
                    return false;
                } else {
                    log.info("======>>>>>>>>>>>>> 使用官方接口 <<<<<<<<<<<<<======");
                }
            }
        }


        // Reached when channel routing is off, the merchant has no channel for this model family,
        // or the round robin drew the official slot.
        MerchantKey merchantKey = this.getSelectKey(chatDTO, merchantPrivateKey);
        if (merchantKey == null) {
            log.error("=== 查询商家官方key失败 ===");
            sseEmitter.send("私钥认证信息不存在");
            return true;
        }

        // 使用官方API时的对应的密钥
        String secretKey = merchantKey.getSecretKey();
        String content = merchantKey.getContent();
        // The stored secret is turned into an AES key and used to decrypt the stored content into
        // the upstream API key; a bad secret or content throws, which completions reports via
        // completeWithError.
        byte[] byteKey = SecureUtil.generateKey(SymmetricAlgorithm.AES.getValue(), secretKey.getBytes()).getEncoded();
        SymmetricCrypto aes = SecureUtil.aes(byteKey);
        String apiKey = aes.decryptStr(content);
        chatDTO.setRequestUrl(openAiConfig.getOpenaiApi());
        chatDTO.setApiKey(apiKey);
        chatDTO.setMerchantKeyId(merchantKey.getId());
        int length = TikTokensUtil.tokens(chatDTO);
        chatDTO.setLength(length);
        return false;
    }

    /**
     * 日志中只保留私钥首尾字符
     */
    private String maskKey(String key) {
        // Null or short keys are fully masked so nothing of them is logged; "abcdefghij" becomes
        // "abcd****ghij".
        if (key == null || key.length() <= 8) {
            return "****";
        }
        return key.substring(0, 4) + "****" + key.substring(key.length() - 4);
    }

    private ConfigData getConfigData(List<ConfigData> list, String configKey) {
        // First match wins when several rows share a key; returns null when no row has the key.
        for (ConfigData configData : list) {
            if (configData.getConfigKey().equals(configKey)) {
                return configData;
            }
        }
        return null;
    }

    /**
     * 功能描述：获取官方接口密钥
     */
    private MerchantKey getSelectKey(ChatDTO chatDTO, MerchantPrivateKey merchantPrivateKey) {
        // Selects only open, non-deleted keys of the merchant, filtered by a model-family
        // substring when the family is known; a null family drops that filter.
        String model = getModel(chatDTO.getModel());
        LambdaQueryWrapper<MerchantKey> keyQuery = new LambdaQueryWrapper<>();
        keyQuery.eq(MerchantKey::getIsOpen, true);
        keyQuery.eq(MerchantKey::getDeleted, false);
        keyQuery.eq(MerchantKey::getMerchantId, merchantPrivateKey.getMerchantId());
        // 按模型匹配
        keyQuery.like(StrUtil.isNotBlank(model), MerchantKey::getModel, model);
        List<MerchantKey> merchantKeys = merchantKeyMapper.selectList(keyQuery);
        // If no key lists the model family, every open key of the merchant is considered instead.
        if (CollectionUtil.isEmpty(merchantKeys)) {
            // 查询所有key
            LambdaQueryWrapper<MerchantKey> noKeyQuery = new LambdaQueryWrapper<>();
            noKeyQuery.eq(MerchantKey::getIsOpen, true);
            noKeyQuery.eq(MerchantKey::getDeleted, false);
            noKeyQuery.eq(MerchantKey::getMerchantId, merchantPrivateKey.getMerchantId());
            merchantKeys = merchantKeyMapper.selectList(noKeyQuery);
        }
        // 选择key
        KeySelectorUtil keySelectorUtil = new KeySelectorUtil(merchantKeys);
        // KeySelectorUtil makes the final pick; checkParams treats a null result as missing
        // authentication.
        return keySelectorUtil.select();
    }

    private String getModel(String model) {
        // Maps any model containing "gpt-3.5" (e.g. "gpt-3.5-turbo-16k") to "gpt-3.5" and "gpt-4"
        // variants to "gpt-4"; the "gpt-3.5" test comes first.
        if (StrUtil.isNotBlank(model)) {
            if (model.contains("gpt-3.5")) {
                return "gpt-3.5";
            } else if (model.contains("gpt-4")) {
                return "gpt-4";
            }
        }
        return null;
    }

    @Override
    public void sendText(String message, String keys, HttpServletResponse response) {

    }

    public static void main(String[] args) {
        // Prints the counter mod 4 for counters 1 to 10 (1, 2, 3, 0, 1, 2, 3, 0, 1, 2) and marks
        // values 3, the slot checkParams treats as the official endpoint when a merchant has 3
        // channels.
        AtomicLong index = new AtomicLong();
        for (int i = 0; i < 10; i++) {
            Integer size = 4;
            Long l = index.incrementAndGet() % 4;
            System.out.println(l);
            if (l + 1 == size) {
                System.out.println("使用官方接口");
            }
        }
    }

    /**
     * 功能描述：查询密钥的token使用情况
     */
    @Override
    public TokensDTO getTokensByKeys(String keys, Integer pageNum, Integer pageSize) {
        // 关联查询符合条件的数据
        LambdaQueryWrapper<MerchantKeys> keysQueryWrapper = new LambdaQueryWrapper<>();
        keysQueryWrapper.eq(MerchantKeys::getMerchantKeys, keys);
        // Returns null when the key is not found; otherwise the totals come from the stored
        // MerchantKeys row, not from summing messages.
        MerchantKeys merchantKeys = merchantKeysMapper.selectOne(keysQueryWrapper);
        if (merchantKeys != null) {
            TokensDTO tokensDTO = new TokensDTO();
            tokensDTO.setMerchantKeys(merchantKeys.getMerchantKeys());
            tokensDTO.setTotalToken(merchantKeys.getTotalTokens());
            tokensDTO.setExpireTime(merchantKeys.getExpireTime());
            tokensDTO.setUseToken(merchantKeys.getUseToken());
            tokensDTO.setResidueToken(merchantKeys.getResidueToken());
            // findPageDate supplies the distinct use dates for the requested page; each date is
            // then summed separately below.
            List<String> pageDate = merchantMsgWebMapper.findPageDate(keys, pageNum, pageSize);
            if (CollectionUtil.isNotEmpty(pageDate)) {
                List<UseTokensDTO> list = new ArrayList<>();
                for (String useDate : pageDate) {
                    UseTokensDTO useTokensDTO = new UseTokensDTO();
                    useTokensDTO.setUseDate(useDate);
                    int useTokens = 0;
                    int inputTokens = 0;
                    int responseTokens = 0;
                    // Matches rows by the stored key string and the day string that completions
                    // writes, so a day's totals add every message for that key on that date.
                    LambdaQueryWrapper<MerchantMsgWeb> queryWrapper = new LambdaQueryWrapper<>();
                    queryWrapper.eq(MerchantMsgWeb::getMerchantKeys, keys);
                    queryWrapper.eq(MerchantMsgWeb::getUseDate, useDate);
                    List<MerchantMsgWeb> merchantMsgWebList = merchantMsgWebMapper.selectList(queryWrapper);
                    for (MerchantMsgWeb merchantMsgWeb : merchantMsgWebList) {
                        useTokens += merchantMsgWeb.getTotalTokens();
                        inputTokens += merchantMsgWeb.getInputToken();
                        responseTokens += merchantMsgWeb.getResponseToken();
                    }
                    useTokensDTO.setUseTokens(useTokens);
                    useTokensDTO.setInputTokens(inputTokens);
                    useTokensDTO.setResponseTokens(responseTokens);
                    list.add(useTokensDTO);
                }
                // Only the records are set on the page; with no dates for the key, pages stays
                // unset on the result.
                Page<UseTokensDTO> pages = new Page<>();
                pages.setRecords(list);
                tokensDTO.setPages(pages);
            }
            return tokensDTO;
        }
        return null;
    }
}
