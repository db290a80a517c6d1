/*
 * MapStruct mapper contract, exposed as a Spring bean, that builds MerchantKey and
 * MerchantPrivateKey entities from DTOs. The two toMerchantPrivateKey overloads are chosen by the
 * argument's compile-time type.
 */
package com.openai.api.converter;

import com.openai.api.domain.MerchantKey;
import com.openai.api.domain.MerchantPrivateKey;
import com.openai.api.dto.BatchAddPrivateKeyDTO;
import com.openai.api.dto.MerchantKeyDTO;
import com.openai.api.dto.MerchantPrivateKeyDTO;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface MerchantKeyConverter {

    MerchantKey toDomain(MerchantKeyDTO merchantKeyDTO);

    MerchantPrivateKey toMerchantPrivateKey(MerchantPrivateKeyDTO merchantPrivateKeyDTO);

    MerchantPrivateKey toMerchantPrivateKey(BatchAddPrivateKeyDTO batchAddPrivateKeyDTO);

}
