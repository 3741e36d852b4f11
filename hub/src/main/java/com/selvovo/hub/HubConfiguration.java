/*
 * Supplies the application's Clock bean, which is the system clock in UTC.
 */
package com.selvovo.hub;

import java.time.Clock;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
class HubConfiguration {

    @Bean
    public Clock clock() {
        return Clock.systemUTC();
    }
}
