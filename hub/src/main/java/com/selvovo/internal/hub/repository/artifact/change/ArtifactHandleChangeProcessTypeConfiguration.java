/*
 * Exposes ArtifactHandleChangeProcess.TYPE as a Spring bean, so it can be injected wherever
 * ProcessType beans are collected.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeProcess;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArtifactHandleChangeProcessTypeConfiguration {

    @Bean
    public ProcessType artifactHandleChangeProcessType() {
        return ArtifactHandleChangeProcess.TYPE;
    }
}
