/*
 * Covers official upstream keys and merchant private keys through the /api/key endpoints, checking
 * both the responses and the stored rows read with jdbc. Official key content is stored
 * AES-encrypted under a per-row secret_key, which decrypt reverses so plain values can be
 * compared. The private key tests cover single and batch creation, per-login listing, deletion,
 * renewal and the per-date price report.
 */
package com.openai.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.SymmetricAlgorithm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class MerchantKeyApiTest extends ApiTestSupport {

    /**
     * Derives the AES key from the row's secret_key bytes with Hutool, then decrypts content. A
     * correct result shows that content was encrypted under that same secret.
     */
    private String decrypt(Map<String, Object> row) {
        byte[] key = SecureUtil.generateKey(SymmetricAlgorithm.AES.getValue(), row.get("secret_key").toString().getBytes()).getEncoded();
        return SecureUtil.aes(key).decryptStr(row.get("content").toString());
    }

    @Test
    void officialKeyJobs() {
        String token = login();
        // No model or weight is sent, so the list must show the defaults, gpt-4 and weight 1.
        call(HttpMethod.POST, "/api/key/addKey", token, Map.of("content", "sk-upstream-one", "totalPrice", "5.5"));
        JSONObject key = call(HttpMethod.POST, "/api/key/keyList", token, Map.of())
                .getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertEquals("gpt-4", key.getString("model"));
        assertEquals(1, key.getIntValue("weight"));
        long id = key.getLongValue("id");
        assertEquals("sk-upstream-one", decrypt(jdbc.queryForMap("SELECT * FROM t_merchant_key WHERE id = ?", id)));

        // Sending a new secretKey with new content makes the server store that secret and
        // re-encrypt under it. decrypt below reads the updated secret_key.
        call(HttpMethod.POST, "/api/key/updateKey", token,
                Map.of("id", id, "content", "sk-upstream-two", "secretKey", "0123456789abcdef"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM t_merchant_key WHERE id = ?", id);
        assertEquals("0123456789abcdef", row.get("secret_key"));
        assertEquals("sk-upstream-two", decrypt(row));

        call(HttpMethod.PUT, "/api/key/updateOpenStatus?id=" + id + "&isOpen=false", token, null);
        assertFalse(call(HttpMethod.POST, "/api/key/keyList", token, Map.of())
                .getJSONObject("data").getJSONArray("records").getJSONObject(0).getBoolean("isOpen"));
        call(HttpMethod.PUT, "/api/key/delKey?id=" + id, token, null);
        assertEquals(0, call(HttpMethod.POST, "/api/key/keyList", token, Map.of()).getJSONObject("data").getLongValue("total"));
        // Deleting an unknown id answers with a not-found message.
        assertEquals("官方key不存在", call(HttpMethod.PUT, "/api/key/delKey?id=999999999", token, null).getString("message"));
    }

    @Test
    void privateKeyJobs() {
        String token = login();
        String privateKey = addPrivateKey(token, "12.5");
        // Generated keys are "sk-" followed by 48 letters or digits.
        assertTrue(privateKey.matches("sk-[A-Za-z0-9]{48}"));
        Map<String, Object> row = privateKeyRow(privateKey);
        // A new key starts with its whole amount as residue and nothing used.
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) row.get("residue_price_b")));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) row.get("use_price_b")));

        String batch = call(HttpMethod.POST, "/api/key/batchAddPrivateKey", token, Map.of("count", 3, "totalPriceB", 1))
                .getString("data");
        // The batch endpoint returns the new keys joined by newlines, one per requested count.
        assertEquals(3, batch.split("\n").length);

        JSONArray list = call(HttpMethod.GET, "/api/key/getPrivateKeyList", token, null).getJSONObject("data").getJSONArray("records");
        // Four keys in all: the single key plus the batch of three.
        assertEquals(4, list.size());
        assertEquals(1, call(HttpMethod.GET, "/api/key/getPrivateKeyList?privateKey=" + privateKey, token, null)
                .getJSONObject("data").getLongValue("total"));
        // A second login sees none of these keys, so the list is scoped to the logged-in account.
        assertEquals(0, call(HttpMethod.GET, "/api/key/getPrivateKeyList", login(), null).getJSONObject("data").getLongValue("total"));

        call(HttpMethod.PUT, "/api/key/delPrivateKey?id=" + row.get("id"), token, null);
        // A deleted key leaves the list, which takes the total from 4 to 3.
        assertEquals(3, call(HttpMethod.GET, "/api/key/getPrivateKeyList", token, null).getJSONObject("data").getLongValue("total"));
    }

    @Test
    void rechargePrivateKey() {
        String token = login();
        String privateKey = addPrivateKey(token, "1");
        // Renewal adds to the key rather than replacing its amount: 1 + 2.5 = 3.5 for both total
        // and residue. The expiry is set from the given string.
        JSONObject renewed = call(HttpMethod.POST, "/api/key/renewPrivateKey", token,
                Map.of("privateKey", privateKey, "renewPrice", "2.5", "expireTime", "2030-01-02 03:04:05"));
        assertEquals(200, renewed.getIntValue("code"));
        Map<String, Object> row = privateKeyRow(privateKey);
        assertEquals(0, new BigDecimal("3.5").compareTo((BigDecimal) row.get("total_price_b")));
        assertEquals(0, new BigDecimal("3.5").compareTo((BigDecimal) row.get("residue_price_b")));
        assertEquals(Timestamp.valueOf(LocalDateTime.of(2030, 1, 2, 3, 4, 5)), row.get("expire_time"));

        // The error cases omit expireTime. An unknown key and a blank one get different messages,
        // and a single space counts as blank.
        assertEquals("私钥不存在", call(HttpMethod.POST, "/api/key/renewPrivateKey", token,
                Map.of("privateKey", "sk-unknown", "renewPrice", "1")).getString("message"));
        assertEquals("私钥key不能为空", call(HttpMethod.POST, "/api/key/renewPrivateKey", token,
                Map.of("privateKey", " ", "renewPrice", "1")).getString("message"));
    }

    @Test
    void priceRecordsByDate() {
        String privateKey = addPrivateKey(login(), "1");
        // The legacy integer columns get fixed values. The report must sum the _b amounts, because
        // summing legacy total_price would give 6, not 0.09.
        String sql = "INSERT INTO t_merchant_private_price (private_key, model, input_price, response_price, total_price,"
                + " residue_price, input_price_b, response_price_b, total_price_b, use_date) VALUES (?, 'gpt-4', 1, 2, 3, 4, ?, ?, ?, ?)";
        jdbc.update(sql, privateKey, 0.1, 0.2, 0.3, "2026-01-01");
        jdbc.update(sql, privateKey, 0.01, 0.02, 0.03, "2026-01-02");
        jdbc.update(sql, privateKey, 0.02, 0.04, 0.06, "2026-01-02");

        // Called without a token, with one date group per page. Two dates give total 2, and the
        // later date comes first with 0.01+0.02=0.03 input, 0.02+0.04=0.06 response and
        // 0.03+0.06=0.09 total.
        JSONObject page = call(HttpMethod.GET, "/api/key/getPrivateKeyPrice?pageSize=1&privateKey=" + privateKey, null, null)
                .getJSONObject("data");
        assertEquals(2, page.getLongValue("total"));
        JSONArray records = page.getJSONArray("records");
        assertEquals(1, records.size());
        JSONObject newest = records.getJSONObject(0);
        assertEquals("2026-01-02", newest.getString("useDate"));
        assertEquals(0, new BigDecimal("0.03").compareTo(newest.getBigDecimal("inputPrice")));
        assertEquals(0, new BigDecimal("0.06").compareTo(newest.getBigDecimal("responsePrice")));
        assertEquals(0, new BigDecimal("0.09").compareTo(newest.getBigDecimal("totalPrice")));

        // Page 2 holds the earlier date, so pageIndex counts from 1 and dates are ordered newest
        // first.
        JSONObject second = call(HttpMethod.GET, "/api/key/getPrivateKeyPrice?pageIndex=2&pageSize=1&privateKey=" + privateKey, null, null)
                .getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertEquals("2026-01-01", second.getString("useDate"));
    }
}
