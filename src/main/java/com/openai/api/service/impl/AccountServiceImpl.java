/*
 * Registers, logs in and logs out merchant accounts, using the merchant table for identity and
 * Redis for login state. Registration refuses a taken email or username, then stores a BCrypt
 * hash. Login finds the merchant by username, refuses deleted accounts, and checks the password as
 * BCrypt or as legacy MD5. On success it issues a JWT and caches the merchant as JSON under the
 * token key for seven days. Logout rebuilds that same key from the current session's token and
 * deletes it, so login and logout must agree on the key format.
 */
package com.openai.api.service.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.digest.BCrypt;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.openai.api.constant.SystemConstant;
import com.openai.api.domain.Merchant;
import com.openai.api.dto.AccountDTO;
import com.openai.api.dto.BaseResultDTO;
import com.openai.api.interceptor.GlobalSession;
import com.openai.api.interceptor.SessionInfo;
import com.openai.api.mapper.MerchantMapper;
import com.openai.api.service.AccountService;
import com.openai.api.utils.JwtTokenUtil;
import com.openai.api.utils.RedisUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountServiceImpl implements AccountService {

    private static final Logger log = LoggerFactory.getLogger(AccountServiceImpl.class);

    @Autowired
    private MerchantMapper merchantMapper;

    @Autowired
    private JwtTokenUtil jwtTokenUtil;

    @Autowired
    private RedisUtil redisUtil;

    @Override
    public BaseResultDTO register(AccountDTO accountDTO) {
        // checkAccount reports through a map with a Boolean "success" and, on failure, a
        // "message", which is why both values are cast here.
        Map<String, Object> checkMap = checkAccount(accountDTO);
        Boolean success = (Boolean) checkMap.get("success");
        if(!success){
            String message = (String) checkMap.get("message");
            return BaseResultDTO.error(message);
        }
        Merchant merchant=new Merchant();
        merchant.setEmail(accountDTO.getEmail());
        merchant.setUsername(accountDTO.getUsername());
        // Each call draws a fresh salt, and the stored hash starts with "$2a$", which is the
        // prefix login uses to choose the BCrypt check.
        String password = BCrypt.hashpw(accountDTO.getPassword()); // 加盐慢哈希
        merchant.setPassword(password);
        merchantMapper.insert(merchant);
        return BaseResultDTO.success("注册成功");
    }

    public static void main(String[] args) {
        String s = SecureUtil.md5("123456");
        System.out.println(s);
    }

    @Override
    public BaseResultDTO login(AccountDTO accountDTO) {
        LambdaQueryWrapper<Merchant> usernameQueryWrapper=new LambdaQueryWrapper<>();
        usernameQueryWrapper.eq(Merchant::getUsername,accountDTO.getUsername());
        // MyBatis-Plus selectOne expects at most one row, and the uniqueness check in register
        // keeps usernames distinct.
        Merchant merchant = merchantMapper.selectOne(usernameQueryWrapper);
        if(merchant==null){
            return BaseResultDTO.error("用户名不存在");
        }
        // Deleted accounts are refused before any password check, so they get their own message
        // whatever password was sent.
        if(merchant.getDeleted()){
            return BaseResultDTO.error("登录限制，请联系管理员");
        }
        // 旧账号的密码仍为MD5
        boolean matched = StrUtil.startWith(merchant.getPassword(), "$2a$")
                ? BCrypt.checkpw(accountDTO.getPassword(), merchant.getPassword())
                : SecureUtil.md5(accountDTO.getPassword()).equals(merchant.getPassword());
        // A stored "$2a$…" value goes through BCrypt.checkpw, while any other value, such as a
        // 32-character MD5 hex string, is compared to the MD5 of the input.
        if(!matched){
            return BaseResultDTO.error("用户名或密码错误");
        }
        // The token subject is the requested username, which matched the stored one exactly
        // through the eq query.
        String token = jwtTokenUtil.generateToken(accountDTO.getUsername());

        // The client receives the token together with the merchant entity as it was loaded.
        Map<String, Object> map = MapUtil.ofEntries(MapUtil.entry("access_token", token),MapUtil.entry("merchant",merchant));
        // The key is the USERTOKEN prefix plus the token, and logout builds the same key to remove
        // it.
        String key=SystemConstant.USERTOKEN+token;
        String value= JSON.toJSONString(merchant);
        // The TTL is 60 × 60 × 24 × 7 = 604800 seconds.
        redisUtil.setString(key,value,60 * 60L*24*7, TimeUnit.SECONDS);//七天
        return BaseResultDTO.success(map);
    }

    @Override
    public void logout() {
        // With no session in the current request context, nothing is deleted.
        SessionInfo session = GlobalSession.getSession();
        if(session!=null){
            String authToken = session.getToken();
            String key=SystemConstant.USERTOKEN+authToken;
            // The result is true only when the key existed and was removed.
            Boolean tag =redisUtil.delete(key);
            if(tag){
                log.error("=== 退出成功 ===");
            }
        }
    }


    /**
     * The map starts with success=false, so each early return reports failure. Email is checked
     * before username, so when both are taken only the email message is returned.
     */
    private Map<String, Object> checkAccount(AccountDTO accountDTO) {
        Map<String, Object> map = new HashMap<>();
        map.put("success", false);
        LambdaQueryWrapper<Merchant> emailQueryWrapper=new LambdaQueryWrapper<>();
        emailQueryWrapper.eq(Merchant::getEmail,accountDTO.getEmail());
        Merchant emailMerchant = merchantMapper.selectOne(emailQueryWrapper);
        if(emailMerchant!=null){
            map.put("message", "该邮箱已被注册！");
            return map;
        }
        LambdaQueryWrapper<Merchant> usernameQueryWrapper=new LambdaQueryWrapper<>();
        usernameQueryWrapper.eq(Merchant::getUsername,accountDTO.getUsername());
        Merchant usernameMerchant = merchantMapper.selectOne(usernameQueryWrapper);
        if(usernameMerchant!=null){
            map.put("message", "该用户名已被注册！");
            return map;
        }
        map.put("success", true);
        return map;
    }
}
