/*
 * Exposes ArtifactSummaryStorageProcess.TYPE as a Spring ProcessType bean, so the container can
 * find this process type.
 */
package com.selvovo.hub.collection.artifacts.process;

import com.selvovo.hub.process.ProcessType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArtifactSummaryStorageProcessTypeConfiguration {
	@Bean
	public ProcessType artifactSummaryStorageProcessType() {
		return ArtifactSummaryStorageProcess.TYPE;
	}
}
