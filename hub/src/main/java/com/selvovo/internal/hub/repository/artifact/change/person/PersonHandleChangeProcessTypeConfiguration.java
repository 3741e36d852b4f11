/*
 * Publishes the person handle change process type as a Spring bean so other components can inject
 * it.
 */
package com.selvovo.internal.hub.repository.artifact.change.person;

import com.selvovo.hub.process.ProcessType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PersonHandleChangeProcessTypeConfiguration {
    @Bean
    public ProcessType personHandleChangeProcessType() {
        return PersonHandleChangeProcess.TYPE;
    }
}
