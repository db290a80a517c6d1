/*
 * Exercises the chat relay end to end. Requests to /v1/chat/completions, authenticated by a
 * merchant's private key, are routed upstream through an official key or a channel. The tests then
 * check the reply text, the usage row in t_merchant_msg_web and the private key's balance.
 * awaitUsage must run before any billing assertion. brokenUpstream supplies a one-shot server
 * whose reply breaks mid-stream, which shows that both the relay and sendText end the stream
 * instead of hanging. Other tests cover the refusal messages, per-date token totals and the
 * subscribe stream.
 */
package com.openai.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.openai.api.controller.SeeTestChatController;
import com.openai.api.utils.TikTokensUtil;
import com.openai.api.utils.USDUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.test.util.ReflectionTestUtils;

class ChatRelayTest extends ApiTestSupport {

    /**
     * A channel's baseUrl holds the full completions path. The reply assertions rely on the server
     * on STUB_PORT echoing the prompt back.
     */
    private static final String STUB_URL = "http://127.0.0.1:" + STUB_PORT + "/v1/chat/completions";

    @Autowired
    private SeeTestChatController seeTestChatController;

    /**
     * Sends one user message with model gpt-3.5-turbo, passing the private key in the token
     * position. It returns the raw body, which for stream true is the SSE text.
     */
    private String chat(String privateKey, String content, boolean stream) {
        return body(HttpMethod.POST, "/v1/chat/completions", privateKey, Map.of("model", "gpt-3.5-turbo", "stream", stream,
                "messages", List.of(Map.of("role", "user", "content", content))));
    }

    private long addOfficialKey(String token, String upstreamKey) {
        call(HttpMethod.POST, "/api/key/addKey", token, Map.of("content", upstreamKey, "model", "gpt-3.5-turbo"));
        // Takes the id of the first listed key, which is the key just added as long as this login
        // has no other official keys.
        return call(HttpMethod.POST, "/api/key/keyList", token, Map.of())
                .getJSONObject("data").getJSONArray("records").getJSONObject(0).getLongValue("id");
    }

    /**
     * 只接一个连接的上游：回复200后发来无法解析的分块，读流即出错；返回其地址
     */
    private String brokenUpstream() throws IOException {
        // Port 0 lets the OS pick a free port. The try-with-resources closes the listening socket
        // after the first accept, so a second connection is refused.
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try (server; Socket socket = server.accept()) {
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\n".getBytes());
                // Draining input until the client hangs up keeps the connection open, so the
                // client fails on parsing the bad chunk rather than on an early close.
                socket.getInputStream().transferTo(OutputStream.nullOutputStream());
            } catch (IOException ignored) {
            }
        });
        // A daemon thread cannot keep the JVM alive if no client ever connects.
        thread.setDaemon(true);
        thread.start();
        // Returns only scheme, host and port; callers append the path they need.
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /**
     * 计费在流关闭之后进行，等待消费记录与私钥余额写入
     */
    private List<Map<String, Object>> awaitUsage(String privateKey, int count) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds in all, before failing.
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> rows = jdbc.queryForList(
                    "SELECT * FROM t_merchant_msg_web WHERE merchant_keys = ? ORDER BY id", privateKey);
            // The balance check only needs some charge to have landed. With count 2, it is the row
            // count that shows both requests were billed.
            if (rows.size() >= count && ((BigDecimal) privateKeyRow(privateKey).get("use_price_b")).signum() > 0) {
                return rows;
            }
            Thread.sleep(100);
        }
        // fail always throws; its generic return type only lets it stand as the return value.
        return fail("no usage row for the private key");
    }

    @ParameterizedTest
    @CsvSource({"true, '\"delta\":{\"content\":\"relay \"}'",
            "false, '\"message\":{\"role\":\"assistant\",\"content\":\"hello relay world\"}'"})
    void chatIsRelayedAndBilled(boolean stream, String expected) throws InterruptedException {
        String token = login();
        long officialKeyId = addOfficialKey(token, "sk-upstream");
        String privateKey = addPrivateKey(token, "1");

        // For stream true the expected text is a single chunk's delta, "relay " with its trailing
        // space. For false it is the whole assistant message.
        String sse = chat(privateKey, "hello relay world", stream);
        assertTrue(sse.contains(expected), sse);
        Map<String, Object> usage = awaitUsage(privateKey, 1).get(0);
        // The reply repeats the prompt, so the program's own tokenizer gives the same count for
        // input and response. The total is twice that count.
        int tokens = TikTokensUtil.tokens("gpt-3.5-turbo", "hello relay world");
        assertEquals(officialKeyId, usage.get("merchant_key_id"));
        assertEquals("hello relay world", usage.get("message"));
        assertEquals("hello relay world", usage.get("response"));
        assertEquals(tokens, usage.get("input_token"));
        assertEquals(tokens, usage.get("response_token"));
        assertEquals(tokens * 2, usage.get("total_tokens"));
        // The expected cost is the input price plus the response price for those counts. compareTo
        // ignores differences in BigDecimal scale between the computed value and the database.
        BigDecimal price = USDUtil.requestThreeToken(tokens).add(USDUtil.responseThreeToken(tokens));
        assertEquals(0, price.compareTo((BigDecimal) usage.get("total_price")));
        Map<String, Object> key = privateKeyRow(privateKey);
        // The key started with 1, so the residue must be 1 minus the cost, and the used amount
        // must equal the cost.
        assertEquals(0, BigDecimal.ONE.subtract(price).compareTo((BigDecimal) key.get("residue_price_b")));
        assertEquals(0, price.compareTo((BigDecimal) key.get("use_price_b")));
    }

    @Test
    void channelAndOfficialKeyTakeTurns() throws InterruptedException {
        String token = login();
        long officialKeyId = addOfficialKey(token, "sk-upstream");
        call(HttpMethod.POST, "/api/channel/addChannel", token,
                Map.of("name", "stub", "type", 2, "baseUrl", STUB_URL, "models", "gpt-3.5-turbo,gpt-4"));
        long channelId = call(HttpMethod.POST, "/api/channel/channelList", token, Map.of())
                .getJSONObject("data").getJSONArray("records").getJSONObject(0).getLongValue("id");
        call(HttpMethod.POST, "/api/channel/addChannelKey", token, Map.of("channelId", channelId, "channelKey", "ck-stub"));
        String privateKey = addPrivateKey(token, "1");

        chat(privateKey, "first turn", true);
        chat(privateKey, "second turn", true);
        Set<Object> routes = awaitUsage(privateKey, 2).stream().map(row -> row.get("merchant_key_id")).collect(Collectors.toSet());
        // Usage rows from a channel store the channel id plus 8000000 in merchant_key_id, which
        // keeps them apart from official key ids. The two-element set means each route served
        // exactly one of the two requests.
        assertEquals(Set.of(officialKeyId, channelId + 8000000L), routes);
    }

    @Test
    void requestsThatFailTheChecksAreRefused() {
        String token = login();
        String privateKey = addPrivateKey(token, "1");
        // An empty key, an empty message list and an unknown key are each refused with their own
        // message. A known key whose merchant has no route gets the same not-found message as an
        // unknown key.
        assertTrue(chat("", "hi", true).contains("认证信息参数不能为空"));
        assertTrue(body(HttpMethod.POST, "/v1/chat/completions", privateKey, Map.of("messages", List.of()))
                .contains("请求消息不能为空"));
        assertTrue(chat("sk-unknown", "hi", true).contains("私钥认证信息不存在"));
        // 商家没有官方key，也没有渠道
        assertTrue(chat(privateKey, "hi", true).contains("私钥认证信息不存在"));

        // With an official key in place, later requests get past routing, so the balance, expiry
        // and deletion checks can be reached.
        addOfficialKey(token, "sk-upstream");
        assertTrue(chat(addPrivateKey(token, "-0.5"), "hi", true).contains("金额不足，请充值！"));
        // The endpoint is called directly so that an expiry time in the past can be set; the new
        // key comes back in data.
        String expired = call(HttpMethod.POST, "/api/key/addPrivateKey", token,
                Map.of("totalPriceB", 1, "expireTime", "2020-01-01 00:00:00")).getString("data");
        assertTrue(chat(expired, "hi", true).contains("私钥已过期，请进入官网续费！"));
        call(HttpMethod.PUT, "/api/key/delPrivateKey?id=" + privateKeyRow(privateKey).get("id"), token, null);
        // The relay still finds a deleted key and answers that it is forbidden, not that it is
        // unknown.
        assertTrue(chat(privateKey, "hi", true).contains("私钥认证禁止使用"));
    }

    @Test
    void upstreamErrorIsReportedAndNotBilled() throws InterruptedException, IOException {
        String token = login();
        // An official key with empty content sends the upstream request without a usable key,
        // which the relay reports as a network error.
        addOfficialKey(token, "");
        String privateKey = addPrivateKey(token, "1");

        String sse = chat(privateKey, "no key upstream", true);
        assertTrue(sse.contains("网络不好，请重新再试"), sse);
        // 渠道上游在流中途出错：轮询下两次请求有一次走该渠道，流须结束而不是挂起
        call(HttpMethod.POST, "/api/channel/addChannel", token, Map.of("name", "broken", "type", 2,
                "baseUrl", brokenUpstream() + "/v1/chat/completions", "models", "gpt-3.5-turbo"));
        // The preemptive timeout runs both calls in another thread and aborts them, so a hung
        // stream turns into a test failure instead of a stuck build.
        String broken = assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> chat(privateKey, "first", true) + chat(privateKey, "second", true));
        assertTrue(broken.contains("系统繁忙"), broken);
        // A test that expects nothing to be billed has no row to poll for. The fixed wait gives
        // asynchronous billing time to write before absence is asserted.
        Thread.sleep(1000);
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM t_merchant_msg_web WHERE merchant_keys = ?", Integer.class, privateKey));
        // The balance is still the starting 1.
        assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) privateKeyRow(privateKey).get("residue_price_b")));
    }

    @Test
    void tokenUsageByDate() {
        // The random suffix keeps the key unique across runs against the same database.
        String keys = "sk-usage-" + RandomUtil.randomString(12);
        jdbc.update("INSERT INTO t_merchant_keys (merchant_keys, total_tokens, use_token, residue_token) VALUES (?, 1000, 40, 960)", keys);
        String sql = "INSERT INTO t_merchant_msg_web (merchant_keys, input_token, response_token, total_tokens, use_date) VALUES (?, ?, ?, ?, ?)";
        jdbc.update(sql, keys, 5, 7, 12, "2026-03-01");
        jdbc.update(sql, keys, 10, 8, 18, "2026-03-02");
        jdbc.update(sql, keys, 4, 6, 10, "2026-03-02");

        // Called without a token. Results are grouped by date with the newest first: for the later
        // date, the two rows sum to 10+4=14 input, 8+6=14 response and 28 used.
        JSONObject tokens = call(HttpMethod.GET, "/api/chat/getTokensByKeys?keys=" + keys, null, null).getJSONObject("data");
        assertEquals(1000, tokens.getIntValue("totalToken"));
        assertEquals(40, tokens.getIntValue("useToken"));
        assertEquals(960, tokens.getIntValue("residueToken"));
        JSONArray days = tokens.getJSONObject("pages").getJSONArray("records");
        assertEquals(2, days.size());
        JSONObject newest = days.getJSONObject(0);
        assertEquals("2026-03-02", newest.getString("useDate"));
        assertEquals(14, newest.getIntValue("inputTokens"));
        assertEquals(14, newest.getIntValue("responseTokens"));
        assertEquals(28, newest.getIntValue("useTokens"));

        // An unknown key yields null data rather than an error.
        assertNull(call(HttpMethod.GET, "/api/chat/getTokensByKeys?keys=sk-none", null, null).get("data"));
    }

    @Test
    void sendTextStreamsTheUpstreamReply() throws IOException {
        String token = login();
        String sse = body(HttpMethod.GET, "/api/chat/sendText?content=hello stub", token, null);
        // Each upstream chunk becomes its own event: "hello " keeps its trailing space and "stub"
        // follows it.
        assertTrue(sse.contains("data:hello \n\ndata:stub\n\n"), sse);

        // 上游流中途出错时，流须结束而不是挂起
        Object aiUrl = ReflectionTestUtils.getField(seeTestChatController, "sendTextAiUrl");
        // The controller's private field is pointed at the broken server through reflection. It is
        // restored in finally because the controller bean outlives this test.
        ReflectionTestUtils.setField(seeTestChatController, "sendTextAiUrl", brokenUpstream());
        try {
            String broken = assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> body(HttpMethod.GET, "/api/chat/sendText?content=hi", token, null));
            assertTrue(broken.contains("系统繁忙"), broken);
        } finally {
            ReflectionTestUtils.setField(seeTestChatController, "sendTextAiUrl", aiUrl);
        }
    }

    @Test
    void subscribeSendsItsThreeMessages() {
        String sse = body(HttpMethod.GET, "/api/chat/subscribe", login(), null);
        // The whole body must equal the three events, each ended by a blank line.
        assertEquals("data:最新数据\n\ndata:ChatGPT数据\n\ndata:==================\n\n", sse);
    }
}
