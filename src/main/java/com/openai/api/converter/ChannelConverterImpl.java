/*
 * Implements ChannelConverter as a Spring component by building a new entity and copying each
 * listed DTO field onto the setter of the same name. A null DTO yields null, and any entity field
 * not listed keeps the value the entity's constructor gives it.
 */
package com.openai.api.converter;

import com.openai.api.domain.ChannelConfig;
import com.openai.api.domain.ChannelKey;
import com.openai.api.dto.ChannelConfigDTO;
import com.openai.api.dto.ChannelKeyDTO;

import org.springframework.stereotype.Component;

@Component
public class ChannelConverterImpl implements ChannelConverter {

    @Override
    public ChannelConfig toChannelConfig(ChannelConfigDTO channelConfigDTO) {
        // A null DTO returns null rather than an empty entity, so callers must check before use.
        if ( channelConfigDTO == null ) {
            return null;
        }

        ChannelConfig channelConfig = new ChannelConfig();

        // The id is carried over as-is, including null, so the entity refers to whatever row the
        // DTO named.
        channelConfig.setId( channelConfigDTO.getId() );
        channelConfig.setMerchantId( channelConfigDTO.getMerchantId() );
        channelConfig.setName( channelConfigDTO.getName() );
        channelConfig.setType( channelConfigDTO.getType() );
        channelConfig.setBaseUrl( channelConfigDTO.getBaseUrl() );
        channelConfig.setModels( channelConfigDTO.getModels() );
        channelConfig.setIsOpen( channelConfigDTO.getIsOpen() );
        channelConfig.setModelsMapping( channelConfigDTO.getModelsMapping() );
        channelConfig.setDeleted( channelConfigDTO.getDeleted() );

        return channelConfig;
    }

    @Override
    public ChannelKey toChannelKey(ChannelKeyDTO channelKeyDTO) {
        if ( channelKeyDTO == null ) {
            return null;
        }

        ChannelKey channelKey = new ChannelKey();

        channelKey.setId( channelKeyDTO.getId() );
        channelKey.setChannelId( channelKeyDTO.getChannelId() );
        channelKey.setChannelKey( channelKeyDTO.getChannelKey() );
        channelKey.setIsOpen( channelKeyDTO.getIsOpen() );

        return channelKey;
    }
}
