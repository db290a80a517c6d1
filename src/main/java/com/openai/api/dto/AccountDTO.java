/*
 * Registration and login input. The validation groups make username and password required for both
 * add and update, while email is required only when adding.
 */
package com.openai.api.dto;

import com.openai.api.validation.AddGroup;
import com.openai.api.validation.UpdateGroup;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class AccountDTO implements Serializable {

    @NotBlank(message ="用户名不能为空", groups = {AddGroup.class, UpdateGroup.class})
    private String username;

    @NotBlank(message ="密码不能为空", groups = {AddGroup.class, UpdateGroup.class})
    private String password;

    @NotBlank(message ="邮箱不能为空", groups = AddGroup.class)
    private String email;
}
