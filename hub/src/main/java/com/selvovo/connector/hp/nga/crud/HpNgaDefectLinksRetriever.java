/*
 * Fills the LINK_TO_DEFECTS field of a converted working copy with the defects linked to this
 * entity. It does nothing unless the field profile asks for that field. The defect collection URL
 * gets a nested query on "run" by id, every page of results is fetched, and the collected entities
 * are converted and applied to the field.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.List;

public class HpNgaDefectLinksRetriever extends HpNgaFieldValueRetriever {

	public HpNgaDefectLinksRetriever(ArtifactWorkingCopy convertedWorkingCopy,
			ArtifactFieldProfile artifactFieldProfile) {
		super(convertedWorkingCopy, artifactFieldProfile);
	}

	public void fetchAndConvert(RestClient client, Conversions conversions) {
		if (artifactFieldProfile.shouldRetrieve(HpNgaFieldTemplates.LINK_TO_DEFECTS)) {

			// The strategy holds the query URL, supplies the path for the paged GET and drives
			// paging, while getEntities extracts each page's entities into one list.
			final HpNgaPaginationStrategy linkedDefectsPagination = new HpNgaPaginationStrategy(
					buildDefectLinkUrl());

			List<HpNgaEntity> linkedDefects = client.doGetPaged(linkedDefectsPagination.getPath(),
					HpNgaEntityCollection.class, linkedDefectsPagination, HpNgaEntityCollection::getEntities);

			conversions.forEntity(convertedWorkingCopy).convert(linkedDefects)
					.applyTo(HpNgaFieldTemplates.LINK_TO_DEFECTS);
		}
	}

	private String buildDefectLinkUrl() {
		// The working copy's ID attribute is used as the run id in the nested filter, so only
		// defects whose run has this id are returned.
		return new HpNgaQueryUrlBuilder(
				HpNgaUrlBuilder.buildEntityCollectionUrl(HpNgaEntityType.HpNgaSupportedEntityType.DEFECT.getId()))
						.addNestedQuery("run", "id",
								convertedWorkingCopy.getAttributeChecked(HpNgaFieldTemplates.ID))
						.toUrl();
	}
}
