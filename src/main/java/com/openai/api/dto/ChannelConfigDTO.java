/*
 * Channel create, update and search input that mirrors ChannelConfig's columns. When no paging
 * values are sent, it uses page 1 and 10 rows.
 */
package com.openai.api.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelConfigDTO implements Serializable {

    private Long id;

    private Long merchantId;

    private String name;

    private Integer type;

    private String baseUrl;

    private String models;

    private Boolean isOpen;

    private String modelsMapping;

    private Boolean deleted;

    private Integer pageIndex = 1;

    private Integer pageSize = 10;
}
