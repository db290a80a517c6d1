/*
 * End-to-end checks of merchant registration, login and logout against the running application and
 * its database. Each test uses random names so that repeated runs against the same persistent test
 * database do not collide. The tests verify several behaviours: new passwords are stored as BCrypt
 * hashes, legacy MD5 rows can still log in, and a token stops working after logout. They also
 * check the refusal messages for blank, duplicate and wrong input.
 */
package com.openai.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.digest.BCrypt;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class AccountApiTest extends ApiTestSupport {

    @Test
    void registerLoginAndLogout() {
        String name = "u" + RandomUtil.randomString(10);
        JSONObject registered = call(HttpMethod.POST, "/api/account/register", null,
                Map.of("username", name, "password", "secret", "email", name + "@test.com"));
        assertEquals(200, registered.getIntValue("code"));
        // 密码以加盐哈希保存，不是MD5
        String stored = jdbc.queryForObject("SELECT password FROM t_merchant WHERE username = ?", String.class, name);
        assertNotEquals(SecureUtil.md5("secret"), stored);
        // A successful checkpw shows the stored value is a BCrypt hash of this same password, not
        // merely some other string.
        assertTrue(BCrypt.checkpw("secret", stored));

        String token = call(HttpMethod.POST, "/api/account/login", null, Map.of("username", name, "password", "secret"))
                .getJSONObject("data").getString("access_token");
        // The fresh token is accepted here, which is the contrast the refusal after logout depends
        // on.
        assertEquals(200, call(HttpMethod.POST, "/api/key/keyList", token, Map.of()).getIntValue("code"));

        assertEquals(200, call(HttpMethod.PUT, "/api/account/logout", token, null).getIntValue("code"));
        // The unchanged token is refused once logged out, so logout must invalidate it on the
        // server side.
        JSONObject refused = call(HttpMethod.POST, "/api/key/keyList", token, Map.of());
        assertEquals(401, refused.getIntValue("code"));
        assertEquals("登录信息已过期，请重新登录！", refused.getString("message"));
    }

    @Test
    void registerAndLoginRefusals() {
        // A blank username is rejected with AccountDTO's validation message.
        assertEquals("用户名不能为空", call(HttpMethod.POST, "/api/account/register", null,
                Map.of("username", "", "password", "pw", "email", "e@test.com")).getString("message"));

        String name = "u" + RandomUtil.randomString(10);
        call(HttpMethod.POST, "/api/account/register", null,
                Map.of("username", name, "password", "pw", "email", name + "@test.com"));
        // Username and email are checked for uniqueness separately, each with its own message.
        assertEquals("该用户名已被注册！", call(HttpMethod.POST, "/api/account/register", null,
                Map.of("username", name, "password", "pw", "email", "other" + name + "@test.com")).getString("message"));
        assertEquals("该邮箱已被注册！", call(HttpMethod.POST, "/api/account/register", null,
                Map.of("username", "other" + name, "password", "pw", "email", name + "@test.com")).getString("message"));
        assertEquals("用户名或密码错误", call(HttpMethod.POST, "/api/account/login", null,
                Map.of("username", name, "password", "wrong")).getString("message"));
        // Without a token, both the exact path and a trailing-slash variant get 401, so the slash
        // does not slip past the interceptor.
        assertEquals(401, call(HttpMethod.POST, "/api/key/keyList", null, Map.of()).getIntValue("code"));
        assertEquals(401, call(HttpMethod.POST, "/api/key/keyList/", null, Map.of()).getIntValue("code"));

        // 旧账号的MD5密码仍可登录
        String legacy = "l" + RandomUtil.randomString(10);
        // The row is written with JDBC so its password is a plain MD5 digest, the legacy format
        // that registration no longer produces.
        jdbc.update("INSERT INTO t_merchant (username, password, email) VALUES (?, ?, ?)", legacy, SecureUtil.md5("pw"), legacy + "@test.com");
        assertEquals(200, call(HttpMethod.POST, "/api/account/login", null, Map.of("username", legacy, "password", "pw")).getIntValue("code"));
        // A wrong password is still refused on a legacy account, so the MD5 path really compares
        // the digests.
        assertEquals("用户名或密码错误", call(HttpMethod.POST, "/api/account/login", null,
                Map.of("username", legacy, "password", "wrong")).getString("message"));
    }
}
