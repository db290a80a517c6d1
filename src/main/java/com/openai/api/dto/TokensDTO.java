/*
 * Token usage summary for merchant keys, holding total, used and remaining counts, an expiry time
 * in the same JSON date pattern, and a MyBatis-Plus page of usage rows.
 */
package com.openai.api.dto;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class TokensDTO implements Serializable {

    private String merchantKeys;

    private Integer totalToken;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime expireTime;

    private Integer useToken;

    private Integer residueToken;

    private Page<UseTokensDTO> pages;
}
