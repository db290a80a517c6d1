/*
 * Channel key input that mirrors ChannelKey, plus paging defaults of page 1 and 10 rows.
 */
package com.openai.api.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelKeyDTO implements Serializable {

    private Long id;

    private Long channelId;

    private String channelKey;

    private Boolean isOpen;

    private Integer pageIndex = 1;

    private Integer pageSize = 10;
}
