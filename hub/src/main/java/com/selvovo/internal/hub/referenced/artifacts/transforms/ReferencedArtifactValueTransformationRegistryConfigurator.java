/*
 * Adds the four formatted-ID transformation builders to the transformation registry, registering
 * each by its class.
 */
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import com.selvovo.hub.transform.ValueTransformationRegistryBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistryConfigurator;

import org.springframework.stereotype.Component;

@Component
class ReferencedArtifactValueTransformationRegistryConfigurator implements
		ValueTransformationRegistryConfigurator {

	@Override
	public void configure(ValueTransformationRegistryBuilder builder) {
		// A builder added here is not counted by FormattedIdTransformations unless its ID is also
		// put in that class's set.
		builder.addTransformationBuilder(FormattedIdStringToArtifactLinkValueTransformationBuilder.class);
		builder.addTransformationBuilder(FormattedIdStringToMultiArtifactLinkValueTransformationBuilder.class);
		builder.addTransformationBuilder(FormattedIdRichTextToArtifactLinkValueTransformationBuilder.class);
		builder.addTransformationBuilder(FormattedIdRichTextToMultiArtifactLinkValueTransformationBuilder.class);
	}

}
