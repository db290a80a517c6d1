/*
 * Reads a key's billing state from two HTTP endpoints, using the key as a bearer token, and packs
 * the figures into a balance record. The subscription call runs first and gates the rest: if its
 * reply has no hard limit, the method returns null before the usage call is made. The usage call
 * then covers a date range ending today, and the remaining amount is the scaled total minus the
 * reported usage. Any exception along the way is logged with a masked key and also becomes null,
 * so callers must treat null as failure.
 */
package com.openai.api.utils;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.Header;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.openai.api.dto.KeyBalanceDTO;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BalanceUtil {
    private static final Logger log = LoggerFactory.getLogger(BalanceUtil.class);


    /**
     * 获取账单总额url：订阅总金额和到期时间
     */
    private static final String subUrl = "https://api.openai.com/v1/dashboard/billing/subscription";

    /**
     * 获取账单明细url：查询自定义日期内的账单
     */
    private static final String usageUrl = "https://api.openai.com/v1/dashboard/billing/usage";

    /**
     * 获取apiKey 余额
     */
    public static KeyBalanceDTO getBalance(String apiKey, String startDate) {
        KeyBalanceDTO keyBalanceDTO = null;
        try {
            keyBalanceDTO = new KeyBalanceDTO();
            keyBalanceDTO.setApiKey(apiKey);
            // 请求头
            Map<String, String> headers = new HashMap<>();
            headers.put(Header.CONTENT_TYPE.getValue(), "application/json");
            headers.put(Header.AUTHORIZATION.getValue(), "Bearer " + apiKey);

            String body;
            // 订阅信息
            HttpResponse subResponse = HttpRequest.get(subUrl)
                    .headerMap(headers, true)
                    .executeAsync();
            body = subResponse.body();
            log.info("=== 账单订阅信息: key:{}, body:{} ===", maskKey(apiKey), body);
            JSONObject subJson = JSON.parseObject(body);

            // 总金额
            Double totalAmount = subJson.getDouble("system_hard_limit_usd");
            if (totalAmount != null) {
                // The limit is stored multiplied by 100, while usage below is stored as returned;
                // for example a limit of 120.0 becomes 12000.0, and with usage 3500.0 the
                // remaining amount is 8500.0.
                keyBalanceDTO.setTotalAmount(100 * totalAmount);
            } else {
                log.error("=== 未查询到订阅信息：{} ===", maskKey(apiKey));
                return null;
            }
            // 过期时间
            Long access_until = subJson.getLong("access_until");
            // The reply gives seconds and the record keeps milliseconds; a missing value fails on
            // unboxing and lands in the catch, which yields null.
            keyBalanceDTO.setExpireTime(access_until * 1000);

            // 请求日期
            if (StrUtil.isBlank(startDate)) {
                // A blank or null start date falls back to this fixed day, and the end of the
                // range is today's date in yyyy-MM-dd form.
                startDate = "2023-06-01";
            }
            String endDate = DateUtil.today();
            String requestUrl = usageUrl + "?start_date=" + startDate + "&end_date=" + endDate;

            // 查询账单明细
            HttpResponse usageResponse = HttpRequest.get(requestUrl)
                    .headerMap(headers, true)
                    .executeAsync();
            body = usageResponse.body();
            log.info("=== 账单明细信息: key:{}, body:{} ===", maskKey(apiKey), body);
            JSONObject usageJson = JSON.parseObject(body);
            // 已用金额
            Double total_usage = usageJson.getDouble("total_usage");
            keyBalanceDTO.setTotalUsage(total_usage);
            // 余额
            keyBalanceDTO.setResidueAmount(keyBalanceDTO.getTotalAmount() - keyBalanceDTO.getTotalUsage());
        } catch (Exception e) {
            log.error("查询账号信息失败：{} ", maskKey(apiKey));
            e.printStackTrace();
            return null;
        }
        return keyBalanceDTO;
    }

    // Keep only the start and end of the key visible in logs
    private static String maskKey(String apiKey) {
        // Characters from index 3 up to length minus 4 are starred, so a 12-character key shows
        // its first three and last four characters.
        return StrUtil.hide(apiKey, 3, StrUtil.length(apiKey) - 4);
    }

    public static void main(String[] args) {
        String today = DateUtil.today();
        System.out.println(today);
        String apiKey = "YOUR_API_KEY";
        KeyBalanceDTO balance = getBalance(apiKey, null);
        System.out.println(balance);
    }

}
