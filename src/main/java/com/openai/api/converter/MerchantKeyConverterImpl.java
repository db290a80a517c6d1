package com.openai.api.converter;

import com.openai.api.domain.MerchantKey;
import com.openai.api.domain.MerchantPrivateKey;
import com.openai.api.dto.BatchAddPrivateKeyDTO;
import com.openai.api.dto.MerchantKeyDTO;
import com.openai.api.dto.MerchantPrivateKeyDTO;

import org.springframework.stereotype.Component;

@Component
public class MerchantKeyConverterImpl implements MerchantKeyConverter {

    @Override
    public MerchantKey toDomain(MerchantKeyDTO merchantKeyDTO) {
        if ( merchantKeyDTO == null ) {
            return null;
        }

        MerchantKey merchantKey = new MerchantKey();

        merchantKey.setId( merchantKeyDTO.getId() );
        merchantKey.setMerchantId( merchantKeyDTO.getMerchantId() );
        merchantKey.setSecretKey( merchantKeyDTO.getSecretKey() );
        merchantKey.setContent( merchantKeyDTO.getContent() );
        merchantKey.setModel( merchantKeyDTO.getModel() );
        // Each price string is parsed only when non-null, and a null leaves the entity field at
        // its default. Double.parseDouble trims surrounding whitespace, so " 12.5 " becomes 12.5,
        // while an empty or non-numeric string throws NumberFormatException and aborts the whole
        // mapping.
        if ( merchantKeyDTO.getTotalPrice() != null ) {
            merchantKey.setTotalPrice( Double.parseDouble( merchantKeyDTO.getTotalPrice() ) );
        }
        if ( merchantKeyDTO.getUsePrice() != null ) {
            merchantKey.setUsePrice( Double.parseDouble( merchantKeyDTO.getUsePrice() ) );
        }
        if ( merchantKeyDTO.getResiduePrice() != null ) {
            merchantKey.setResiduePrice( Double.parseDouble( merchantKeyDTO.getResiduePrice() ) );
        }
        merchantKey.setRemark( merchantKeyDTO.getRemark() );
        merchantKey.setWeight( merchantKeyDTO.getWeight() );

        return merchantKey;
    }

    @Override
    public MerchantPrivateKey toMerchantPrivateKey(MerchantPrivateKeyDTO merchantPrivateKeyDTO) {
        if ( merchantPrivateKeyDTO == null ) {
            return null;
        }

        MerchantPrivateKey merchantPrivateKey = new MerchantPrivateKey();

        merchantPrivateKey.setId( merchantPrivateKeyDTO.getId() );
        merchantPrivateKey.setMerchantId( merchantPrivateKeyDTO.getMerchantId() );
        merchantPrivateKey.setMerchantKeyId( merchantPrivateKeyDTO.getMerchantKeyId() );
        merchantPrivateKey.setPrivateKey( merchantPrivateKeyDTO.getPrivateKey() );
        merchantPrivateKey.setModel( merchantPrivateKeyDTO.getModel() );
        // These values go across unconverted, so the DTO and entity field types already match.
        // Both the integer totalPrice and its BigDecimal counterpart totalPriceB are copied.
        merchantPrivateKey.setTotalPrice( merchantPrivateKeyDTO.getTotalPrice() );
        merchantPrivateKey.setUsePrice( merchantPrivateKeyDTO.getUsePrice() );
        merchantPrivateKey.setResiduePrice( merchantPrivateKeyDTO.getResiduePrice() );
        merchantPrivateKey.setTotalPriceB( merchantPrivateKeyDTO.getTotalPriceB() );
        merchantPrivateKey.setDeleted( merchantPrivateKeyDTO.getDeleted() );
        merchantPrivateKey.setCreateTime( merchantPrivateKeyDTO.getCreateTime() );
        merchantPrivateKey.setExpireTime( merchantPrivateKeyDTO.getExpireTime() );
        merchantPrivateKey.setRemark( merchantPrivateKeyDTO.getRemark() );

        return merchantPrivateKey;
    }

    @Override
    public MerchantPrivateKey toMerchantPrivateKey(BatchAddPrivateKeyDTO batchAddPrivateKeyDTO) {
        if ( batchAddPrivateKeyDTO == null ) {
            return null;
        }

        MerchantPrivateKey merchantPrivateKey = new MerchantPrivateKey();

        // Only the amount totalPriceB is set from a batch DTO, not totalPrice, so usage-based
        // fields start empty on each key created this way.
        merchantPrivateKey.setMerchantId( batchAddPrivateKeyDTO.getMerchantId() );
        merchantPrivateKey.setMerchantKeyId( batchAddPrivateKeyDTO.getMerchantKeyId() );
        merchantPrivateKey.setModel( batchAddPrivateKeyDTO.getModel() );
        merchantPrivateKey.setTotalPriceB( batchAddPrivateKeyDTO.getTotalPriceB() );
        merchantPrivateKey.setExpireTime( batchAddPrivateKeyDTO.getExpireTime() );
        merchantPrivateKey.setRemark( batchAddPrivateKeyDTO.getRemark() );

        return merchantPrivateKey;
    }
}
