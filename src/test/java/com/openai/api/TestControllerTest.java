/*
 * Calls the printName and migrateData endpoints without a token. It checks the returned text and,
 * for the migration, the stored row.
 */
package com.openai.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.core.util.RandomUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class TestControllerTest extends ApiTestSupport {

    @Test
    void printNameEscapesTheName() {
        assertEquals("hello bob", body(HttpMethod.GET, "/api/test/printName/bob", null, null));
        // Angle brackets in the path variable come back as HTML entities.
        assertEquals("hello &lt;i&gt;", body(HttpMethod.GET, "/api/test/printName/<i>", null, null));
    }

    @Test
    void migrateDataFillsAmountsFromLegacyIntegers() {
        String privateKey = "sk-legacy-" + RandomUtil.randomString(8);
        jdbc.update("INSERT INTO t_merchant_private_price (private_key, input_price, response_price, total_price,"
                + " residue_price) VALUES (?, 150, 250, 18821, 1)", privateKey);

        assertEquals("迁移完成", body(HttpMethod.GET, "/api/test/migrateData", null, null));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM t_merchant_private_price WHERE private_key = ?", privateKey);
        // Legacy integers are divided by 100 into amounts with six decimals: 150 gives 1.500000
        // and 18821 gives 188.210000. equals on BigDecimal also checks that the scale is 6.
        assertEquals(new BigDecimal("1.500000"), row.get("input_price_b"));
        assertEquals(new BigDecimal("2.500000"), row.get("response_price_b"));
        assertEquals(new BigDecimal("188.210000"), row.get("total_price_b"));
        assertEquals(new BigDecimal("0.010000"), row.get("residue_price_b"));
    }
}
