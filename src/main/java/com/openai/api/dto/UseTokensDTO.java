/*
 * One usage row: a date string with total, input and response token counts.
 */
package com.openai.api.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class UseTokensDTO implements Serializable {

    private String useDate;

    private Integer useTokens;

    private Integer inputTokens;

    private Integer responseTokens;
}
