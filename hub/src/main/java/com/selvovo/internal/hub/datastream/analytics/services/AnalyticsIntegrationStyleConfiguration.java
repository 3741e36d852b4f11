/*
 * Builds the one integration style for the enterprise data stream as a shared static constant and
 * exposes it as a Spring bean. The style combines its id and label, the lifecycle factory class
 * that creates its processing lifecycle, the licensed feature that gates it, its collection
 * constraints, one-way artifact flow and default field flow options. Other classes in the package
 * use the constant directly, and the validation rule matches integrations to it by id.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.hub.collection.CollectionType;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.datastream.analytics.services.DataFeatures;
import com.selvovo.hub.integration.ArtifactFlowDirectionality;
import com.selvovo.hub.integration.FieldFlowOptions;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationStyleConstraints;
import com.selvovo.hub.integration.IntegrationStyleConstraints.Arity;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AnalyticsIntegrationStyleConfiguration {

	/**
	 * The first collection type admits work item and container collections outside database and
	 * version control repositories. The second, with non-repository collections filtered, admits
	 * the same kinds only in database repositories.
	 */
	private static final IntegrationStyleConstraints ANALYTICS_CONSTRAINTS = IntegrationStyleConstraints
			.create(Arity.ONE, Arity.MANY, Arity.ONE, CollectionType
					.builder()
					.includeRepositoryCollectionTypes(RepositoryCollectionType.WORK_ITEM,
							RepositoryCollectionType.CONTAINER)
					.excludeRepositoryCategories(StandardRepositoryCategory.DATABASE,
							StandardRepositoryCategory.VERSION_CONTROL)
					.create(), CollectionType.builder().filterNonRepository()
					.includeRepositoryCollectionTypes(RepositoryCollectionType.WORK_ITEM,
							RepositoryCollectionType.CONTAINER)
					.includeRepositoryCategories(StandardRepositoryCategory.DATABASE).create(),
					true, false, false, false, false, false);

	public static final String ANALYTICS_ID = "com.selvovo.data";
	private static final String ANALYTICS_LABEL = "Enterprise Data Stream";

	public static final IntegrationStyle ANALYTICS_INTEGRATION_STYLE = IntegrationStyle
			.create(ANALYTICS_ID, ANALYTICS_LABEL, AnalyticsLifecycleFactory.class,
					DataFeatures.DATA_FEATURE, ANALYTICS_CONSTRAINTS,
					ArtifactFlowDirectionality.UNIDIRECTIONAL, FieldFlowOptions.defaultOptions());

	@Bean
	public IntegrationStyle analyticsIntegrationStyle() {
		return ANALYTICS_INTEGRATION_STYLE;
	}

}
