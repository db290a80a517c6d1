/*
 * MapStruct mapper contract, exposed as a Spring bean, that turns channel config and channel key
 * DTOs into their domain entities.
 */
package com.openai.api.converter;

import com.openai.api.domain.ChannelConfig;
import com.openai.api.domain.ChannelKey;
import com.openai.api.dto.ChannelConfigDTO;
import com.openai.api.dto.ChannelKeyDTO;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface ChannelConverter {

    ChannelConfig toChannelConfig(ChannelConfigDTO channelConfigDTO);

    ChannelKey toChannelKey(ChannelKeyDTO channelKeyDTO);

}
