/*
 * Spring configuration that publishes one IntegrationStyle bean for creating artifacts through the
 * gateway. The style joins the creation licence feature, whose id is reused as the style id, a
 * label, the lifecycle factory class and the constraints below. It is held in a static constant,
 * so code referring to it gets the same instance the bean method returns.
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
public class ArtifactCreationIntegrationStyleConfiguration {

	/**
	 * The arities are ONE, ONE, ONE. The source type is built with no listed collection types. The
	 * target is limited to work item and container types, with the database and version-control
	 * repository categories excluded. Of the six flags, only the first is true.
	 */
	private static final IntegrationStyleConstraints ARTIFACT_CREATION_STYLE_CONSTRAINTS = IntegrationStyleConstraints
			.create(Arity.ONE, Arity.ONE, Arity.ONE,
					// source
					CollectionType.builder().includeRepositoryCollectionTypes().create(),
					// target
					CollectionType.builder()
							.excludeRepositoryCategories(StandardRepositoryCategory.DATABASE, StandardRepositoryCategory.VERSION_CONTROL)
							.includeRepositoryCollectionTypes(RepositoryCollectionType.WORK_ITEM, RepositoryCollectionType.CONTAINER).filterNonRepository().create(),
					true,
					false,
					false,
					false,
					false,
					false);
	public static final String ARTIFACT_CREATION_LABEL = "Create via Gateway";

	public static final IntegrationStyle ARTIFACT_CREATION_INTEGRATION_STYLE = IntegrationStyle.create(LinkFeatures.ARTIFACT_CREATION_FEATURE.getId(),
			ARTIFACT_CREATION_LABEL, ArtifactCreationLifecycleFactory.class, LinkFeatures.ARTIFACT_CREATION_FEATURE,
			ARTIFACT_CREATION_STYLE_CONSTRAINTS, ArtifactFlowDirectionality.UNIDIRECTIONAL, FieldFlowOptions.defaultOptions());

	@Bean
	public IntegrationStyle artifactCreationIntegrationStyle() {
		return ARTIFACT_CREATION_INTEGRATION_STYLE;
	}
}
