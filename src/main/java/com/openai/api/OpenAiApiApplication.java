/*
 * Boots the Spring application, and registers every MyBatis mapper interface under
 * com.openai.api.mapper as a bean that services can autowire.
 */
package com.openai.api;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("com.openai.api.mapper")
public class OpenAiApiApplication {

    public static void main(String[] args) {
        SpringApplication.run(OpenAiApiApplication.class, args);
    }
}
