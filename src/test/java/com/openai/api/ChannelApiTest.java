/*
 * Drives the channel endpoints over HTTP as a freshly logged-in merchant and checks each write by
 * reading the list endpoints again, so the assertions see what the server stored rather than what
 * the write call answered. channelJobs takes one channel through add, list, update, the
 * open-status toggle and delete. channelKeyJobs adds a key under a new channel and switches it
 * off.
 */
package com.openai.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class ChannelApiTest extends ApiTestSupport {

    @Test
    void channelJobs() {
        String token = login();
        call(HttpMethod.POST, "/api/channel/addChannel", token,
                Map.of("name", "first", "type", 1, "baseUrl", "http://127.0.0.1:1/v1/chat/completions", "models", "gpt-4"));
        JSONArray records = call(HttpMethod.POST, "/api/channel/channelList", token, Map.of())
                .getJSONObject("data").getJSONArray("records");
        // Exactly one record holds only if the list for this new login starts empty.
        assertEquals(1, records.size());
        JSONObject channel = records.getJSONObject(0);
        // Type 1 is listed with the type name openai, and type 3 after the update below is listed
        // as Azure; a new channel is open by default.
        assertEquals("openai", channel.getString("typeName"));
        assertEquals(true, channel.getBoolean("isOpen"));
        long id = channel.getLongValue("id");

        // The update sends only id, name and type; the list read afterwards confirms that both
        // changed fields were stored.
        call(HttpMethod.POST, "/api/channel/updateChannel", token, Map.of("id", id, "name", "renamed", "type", 3));
        call(HttpMethod.PUT, "/api/channel/updateOpenStatus?id=" + id + "&isOpen=false", token, null);
        channel = call(HttpMethod.POST, "/api/channel/channelList", token, Map.of())
                .getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertEquals("renamed", channel.getString("name"));
        assertEquals("Azure", channel.getString("typeName"));
        assertFalse(channel.getBoolean("isOpen"));

        call(HttpMethod.PUT, "/api/channel/delChannel?id=" + id, token, null);
        assertEquals(0, call(HttpMethod.POST, "/api/channel/channelList", token, Map.of())
                .getJSONObject("data").getLongValue("total"));
        // Deleting an id that does not exist answers with a not-found message instead of
        // succeeding silently.
        assertEquals("渠道不存在", call(HttpMethod.PUT, "/api/channel/delChannel?id=999999999", token, null).getString("message"));
    }

    @Test
    void channelKeyJobs() {
        String token = login();
        call(HttpMethod.POST, "/api/channel/addChannel", token, Map.of("name", "keyed", "type", 2, "models", "gpt-4"));
        long channelId = call(HttpMethod.POST, "/api/channel/channelList", token, Map.of())
                .getJSONObject("data").getJSONArray("records").getJSONObject(0).getLongValue("id");

        call(HttpMethod.POST, "/api/channel/addChannelKey", token, Map.of("channelId", channelId, "channelKey", "ck-1"));
        // Keys are listed per channel, so the first record is the key that was just added.
        JSONObject key = call(HttpMethod.POST, "/api/channel/channelKeyList", token, Map.of("channelId", channelId))
                .getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertEquals("ck-1", key.getString("channelKey"));

        call(HttpMethod.PUT, "/api/channel/updateKeyOpenStatus?id=" + key.getLongValue("id") + "&isOpen=false", token, null);
        assertFalse(call(HttpMethod.POST, "/api/channel/channelKeyList", token, Map.of("channelId", channelId))
                .getJSONObject("data").getJSONArray("records").getJSONObject(0).getBoolean("isOpen"));
    }
}
