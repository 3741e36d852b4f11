/*
 * Registers MoveIntegrationDataProcess.TYPE as a Spring bean, so it can be injected wherever a
 * ProcessType bean is requested.
 */
package com.selvovo.internal.hub.integration.data.move;

import com.selvovo.hub.process.ProcessType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MoveIntegrationDataProcessTypeConfiguration {

	@Bean
	public ProcessType moveIntegrationDataProcessType() {
		return MoveIntegrationDataProcess.TYPE;
	}
}
