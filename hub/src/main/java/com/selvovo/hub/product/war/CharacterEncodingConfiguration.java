/*
 * Supplies one servlet filter bean that fixes the character encoding of web traffic.
 */
package com.selvovo.hub.product.war;

import com.google.common.base.Charsets;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * Sets default character encoding to be UTF-8
 */
@Configuration
public class CharacterEncodingConfiguration {
    @Bean
    CharacterEncodingFilter characterEncodingFilter() {
        // Passing true forces UTF-8 on both request and response, overriding any encoding they
        // already declare.
        return new CharacterEncodingFilter(Charsets.UTF_8.name(), true);
    }
}
