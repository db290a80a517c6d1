/*
 * Registers AccessInterceptor on every request path. The interceptor is created here with new, so
 * the injected RedisUtil reaches it through its constructor.
 */
package com.openai.api.config;

import com.openai.api.interceptor.AccessInterceptor;
import com.openai.api.utils.RedisUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfig implements WebMvcConfigurer {

    @Autowired
    private RedisUtil redisUtil;

    /**
     * 注册登录拦截器
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new AccessInterceptor(redisUtil)).addPathPatterns("/**");
    }
}
