/*
 * Balance report for one upstream key: total, used and remaining amounts, plus an expiry value.
 */
package com.openai.api.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class KeyBalanceDTO implements Serializable {

    private String apiKey;

    private Double totalAmount;

    private Long expireTime;

    private Double totalUsage;

    private Double residueAmount;
}
