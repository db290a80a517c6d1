/*
 * Paging request for keyList, which filters by merchantId and defaults to page 1 with 10 rows.
 */
package com.openai.api.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class MerchantKeyListDTO implements Serializable {

    private Long merchantId;

    private Integer pageIndex = 1;

    private Integer pageSize = 10;
}
