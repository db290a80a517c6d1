/*
 * Issues signed login tokens that carry the username, signed with the jwt.secret property.
 */
package com.openai.api.utils;

import cn.hutool.core.util.IdUtil;
import cn.hutool.jwt.JWT;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JwtTokenUtil {

    @Value("${jwt.secret}")
    private String secret;

    /**
     * 生成登录token，每次登录不同
     */
    public String generateToken(String username) {
        // The random JWT id keeps tokens distinct even for the same user within the same second.
        // The token carries its issue time but no expiry claim.
        return JWT.create()
                .setPayload("username", username)
                .setJWTId(IdUtil.fastSimpleUUID())
                .setIssuedAt(new Date())
                .setKey(secret.getBytes(StandardCharsets.UTF_8))
                .sign();
    }
}
