/*
 * Spring configuration exposing the integration style for modifying existing artifacts through the
 * gateway. It is built the same way as the creation style, but with the update licence feature,
 * the update lifecycle factory and a label kept private to this class.
 */
package com.selvovo.internal.hub.gateway;

import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.hub.collection.CollectionType;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.gateway.LinkFeatures;
import com.selvovo.hub.integration.ArtifactFlowDirectionality;
import com.selvovo.hub.integration.FieldFlowOptions;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationStyleConstraints;
import com.selvovo.hub.integration.IntegrationStyleConstraints.Arity;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArtifactUpdateIntegrationStyleConfiguration {

	/**
	 * Unlike the creation style, the arities are MANY, ONE, MANY, and the second and third flags
	 * are true while the first is false. The source and target collection types match those of the
	 * creation style.
	 */
	private static final IntegrationStyleConstraints ARTIFACT_UPDATE_STYLE_CONSTRAINTS = IntegrationStyleConstraints
			.create(Arity.MANY, Arity.ONE, Arity.MANY,
					// source
					CollectionType.builder().includeRepositoryCollectionTypes().create(),
					// target
					CollectionType.builder()
							.excludeRepositoryCategories(StandardRepositoryCategory.DATABASE, StandardRepositoryCategory.VERSION_CONTROL)
							.includeRepositoryCollectionTypes(RepositoryCollectionType.WORK_ITEM, RepositoryCollectionType.CONTAINER).filterNonRepository().create(),
					false,
					true,
					true,
					false,
					false,
					false);
	private static final String ARTIFACT_UPDATE_LABEL = "Modify via Gateway";

	public static final IntegrationStyle ARTIFACT_UPDATE_INTEGRATION_STYLE = IntegrationStyle.create(LinkFeatures.ARTIFACT_UPDATE_FEATURE.getId(),
			ARTIFACT_UPDATE_LABEL, ArtifactUpdateLifecycleFactory.class, LinkFeatures.ARTIFACT_UPDATE_FEATURE,
			ARTIFACT_UPDATE_STYLE_CONSTRAINTS, ArtifactFlowDirectionality.UNIDIRECTIONAL, FieldFlowOptions.defaultOptions());

	@Bean
	public IntegrationStyle artifactUpdateIntegrationStyle() {
		return ARTIFACT_UPDATE_INTEGRATION_STYLE;
	}
}
