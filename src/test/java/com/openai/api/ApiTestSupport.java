/*
 * Base class for API tests. It boots the whole application on a random port against a test
 * database, and starts a separate stub HTTP server that the upstream chat and text URLs are
 * redirected to. The stub starts during class initialization, so its port is known before Spring
 * reads the dynamic properties. Helpers send JSON requests with an optional bearer token, register
 * and log in a new merchant, create a private key, and read its row straight from the database.
 */
package com.openai.api;

import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 接口测试基类：测试库 openai_api_test，上游接口指向 stubs/ 下的替身
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties =
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/openai_api_test?createDatabaseIfNotExist=true")
public abstract class ApiTestSupport {

    /**
     * Static, so the stub starts once when the class loads and the port exists before upstream()
     * is called.
     */
    protected static final int STUB_PORT = startStub();

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @DynamicPropertySource
    static void upstream(DynamicPropertyRegistry registry) {
        // Relaxed binding maps this property to OpenAiConfig.openaiApi, sending chat calls to the
        // stub's completions path.
        registry.add("openai.openai-api", () -> "http://127.0.0.1:" + STUB_PORT + "/v1/chat/completions");
        registry.add("send-text.ai-url", () -> "http://127.0.0.1:" + STUB_PORT);
    }

    private static int startStub() {
        try {
            int port;
            // Binding port 0 lets the OS choose a free port, and the socket is closed straight
            // away so the stub process can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
            // Runs the stub's source file directly with the same Java installation; the relative
            // path resolves against the test's working directory.
            Process process = new ProcessBuilder(java, "stubs/ChatCompletionsStub.java", String.valueOf(port))
                    .inheritIO().start();
            // The shutdown hook kills the stub process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls by connecting up to 150 times, 200 ms apart, which gives the stub about 30
            // seconds to start listening.
            for (int i = 0; i < 150; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    return port;
                } catch (IOException e) {
                    Thread.sleep(200);
                }
            }
            throw new IllegalStateException("stand-in did not start");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected String body(HttpMethod method, String path, String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        }
        // A null body sends no content; any other object is serialized to JSON.
        String json = body == null ? null : JSON.toJSONString(body);
        return rest.exchange(path, method, new HttpEntity<>(json, headers), String.class).getBody();
    }

    protected JSONObject call(HttpMethod method, String path, String token, Object body) {
        return JSON.parseObject(body(method, path, token, body));
    }

    /**
     * 注册并登录一个新商家，返回token
     */
    protected String login() {
        String name = "m" + RandomUtil.randomString(10);
        call(HttpMethod.POST, "/api/account/register", null,
                Map.of("username", name, "password", "pw", "email", name + "@test.com"));
        // The registration result is not checked, so a failed registration surfaces here when data
        // is absent.
        return call(HttpMethod.POST, "/api/account/login", null, Map.of("username", name, "password", "pw"))
                .getJSONObject("data").getString("access_token");
    }

    protected String addPrivateKey(String token, String balance) {
        // Only totalPriceB is sent, as a string, so it becomes the new key's opening balance; data
        // holds the generated key.
        return call(HttpMethod.POST, "/api/key/addPrivateKey", token, Map.of("totalPriceB", balance)).getString("data");
    }

    protected Map<String, Object> privateKeyRow(String privateKey) {
        // queryForMap expects exactly one row and throws when the key is absent.
        return jdbc.queryForMap("SELECT * FROM t_merchant_private_key WHERE private_key = ?", privateKey);
    }
}
