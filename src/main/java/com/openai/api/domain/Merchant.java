/*
 * Row of t_merchant holding one merchant account. It is soft-deleted through the deleted flag, and
 * login accepts both hashing schemes kept in password.
 */
package com.openai.api.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@TableName("t_merchant")
@Data
public class Merchant {

    /**
     * 主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 用户名
     */
    private String username;

    /**
     * 密码（BCrypt，旧账号为MD5）
     */
    private String password;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 逻辑删除
     */
    private Boolean deleted;

}
