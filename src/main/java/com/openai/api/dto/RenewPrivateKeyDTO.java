/*
 * Request body for renewing a private key: bean validation rejects a blank key or a null renewal
 * amount, and the expiry time is read and written in JSON with the pattern year-month-day
 * hour:minute:second.
 */
package com.openai.api.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RenewPrivateKeyDTO implements Serializable {

    @NotBlank(message ="私钥key不能为空")
    private String privateKey;

    @NotNull(message ="续费金额不能为空")
    private BigDecimal renewPrice;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime expireTime;
}
