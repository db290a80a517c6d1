/*
 * Registers the MyBatis-Plus pagination plugin as a Spring bean, so mapper queries given a Page
 * argument are limited to that page and also report totals.
 */
package com.openai.api.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MybatisPlusConfig {

    /**
     * 分页插件
     */
    @Bean
    public PaginationInterceptor paginationInterceptor() {
        return new PaginationInterceptor();
    }
}
