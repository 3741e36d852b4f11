/*
 * Publishes the artifact state import ProcessType as a Spring bean, returning the same static
 * instance that the process and its display factory compare against.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.selvovo.hub.process.ProcessType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArtifactStateImportProcessTypeConfiguration {

    @Bean
    public ProcessType artifactStateImportProcessType() {
        return ArtifactStateImportProcess.TYPE;
    }
}
