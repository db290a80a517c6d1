/*
 * One row of the per-date spending report; getPrivateKeyPrice fills its three amounts as sums.
 */
package com.openai.api.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class PrivateKeyPriceDTO implements Serializable {

    private String useDate;

    private BigDecimal inputPrice;

    private BigDecimal responsePrice;

    private BigDecimal totalPrice;
}
