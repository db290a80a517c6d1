package com.openai.api.service;

import com.openai.api.dto.AccountDTO;
import com.openai.api.dto.BaseResultDTO;

public interface AccountService {

    /**
     * 注册
     * @param accountDTO
     */
    BaseResultDTO register(AccountDTO accountDTO);

    /**
     * 登录
     * @param accountDTO
     * @return
     */
    BaseResultDTO login(AccountDTO accountDTO);

    /**
     * 退出
     */
    void logout();

}
