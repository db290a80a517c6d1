/*
 * Handles account registration, login and logout under /api/account, passing each request straight
 * to AccountService. Register checks the body against the AddGroup constraints and login against
 * UpdateGroup, so a field rule can apply to one endpoint and not the other.
 */
package com.openai.api.controller;

import com.openai.api.dto.AccountDTO;
import com.openai.api.dto.BaseResultDTO;
import com.openai.api.service.AccountService;
import com.openai.api.validation.AddGroup;
import com.openai.api.validation.UpdateGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/account")
public class AccountController {

    private static final Logger log = LoggerFactory.getLogger(AccountController.class);

    @Autowired
    private AccountService accountService;

    /**
     * 注册
     */
    @PostMapping("/register")
    public BaseResultDTO register(@RequestBody @Validated(AddGroup.class) AccountDTO accountDTO) {
        log.info("=== 商家注册数据：{} ===", accountDTO);
        // The service builds the whole result, so the success or failure wording for registration
        // comes from AccountService.
        return accountService.register(accountDTO);
    }

    /**
     * 登录
     */
    @PostMapping("/login")
    public BaseResultDTO login(@RequestBody @Validated(UpdateGroup.class) AccountDTO accountDTO) {
        log.info("=== 商家登录数据：{} ===", accountDTO);
        // As with register, the result is returned untouched; a thrown BizException becomes an
        // error body through the global handler instead.
        return accountService.login(accountDTO);
    }

    /**
     * 退出登录
     */
    @PutMapping("/logout")
    public BaseResultDTO logout() {
        // Logout takes no arguments, so the service must work out the current user itself; success
        // is reported whenever it returns without throwing.
        accountService.logout();
        return BaseResultDTO.success();
    }

}
