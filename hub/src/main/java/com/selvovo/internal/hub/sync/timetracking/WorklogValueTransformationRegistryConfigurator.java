/*
 * Adds the builder for worklog-list to worklog-list value transformations to the registry each
 * time configure is called.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.selvovo.hub.transform.ValueTransformationRegistryBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistryConfigurator;

import org.springframework.stereotype.Component;

@Component
public class WorklogValueTransformationRegistryConfigurator implements ValueTransformationRegistryConfigurator {

	@Override
	public void configure(ValueTransformationRegistryBuilder builder) {
		builder.addTransformationBuilder(MultiWorklogToMultiWorklogValueTransformationBuilder.class);
	}

}
