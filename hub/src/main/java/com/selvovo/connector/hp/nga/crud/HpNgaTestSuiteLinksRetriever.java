/*
 * Fills the test-suite container link field with the link entities that point at this working
 * copy's test. The entities are collected across pages and fetched only when the profile requests
 * that field.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.List;
import java.util.function.Function;

public class HpNgaTestSuiteLinksRetriever extends HpNgaFieldValueRetriever {

	public HpNgaTestSuiteLinksRetriever(ArtifactWorkingCopy convertedWorkingCopy,
			ArtifactFieldProfile artifactFieldProfile) {
		super(convertedWorkingCopy, artifactFieldProfile);
	}

	@Override
	public void fetchAndConvert(RestClient client, Conversions conversions) {
		if (artifactFieldProfile.shouldRetrieve(HpNgaFieldTemplates.TEST_SUITE_CONTAINER_LINK)) {
			// The pagination strategy starts from the query URL and supplies the request path. The
			// entities extracted from each page come back as one list.
			HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(buildTestSuiteLinkUrl());
			List<HpNgaEntity> links = client.doGetPaged(
					strategy.getPath(),
					HpNgaEntityCollection.class, strategy,
					(Function<HpNgaEntityCollection, List>) HpNgaEntityCollection::getEntities);
			// The whole list is converted at once and applied to the single link field.
			conversions.forEntity(convertedWorkingCopy)
					.convert(links)
					.applyTo(HpNgaFieldTemplates.TEST_SUITE_CONTAINER_LINK);
		}
	}

	private String buildTestSuiteLinkUrl() {
		// Queries the test_suite_link_to_test collection, filtered by a nested query on the test's
		// id. For example, a working copy with id 42 yields the links whose test has id 42.
		return new HpNgaQueryUrlBuilder(HpNgaUrlBuilder.buildEntityCollectionUrl("test_suite_link_to_test"))
				.addNestedQuery("test", "id",
						convertedWorkingCopy.getAttributeChecked(HpNgaFieldTemplates.ID))
				.toUrl();
	}
}
