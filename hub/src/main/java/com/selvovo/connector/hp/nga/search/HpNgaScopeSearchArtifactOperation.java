package com.selvovo.connector.hp.nga.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.url.HpNgaOrderByDirection;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

/**
 * Lists every artifact of one entity type in a workspace, page by page.
 */
public class HpNgaScopeSearchArtifactOperation extends HpNgaAbstractSearchOperation {

	@Override
	protected void performSearch(final SearchDefinition searchDefinition,
			final SearchArtifactOperation.SearchResultVisitor visitor) {

		final HpNgaQueryUrlBuilder queryUrlBuilder = new HpNgaQueryUrlBuilder(
				HpNgaUrlBuilder.buildEntityCollectionUrl(searchDefinition));
		// The subtype filter comes from getTypeToSearch, so task types get an empty subtype value.
		final String collectionUrl = createCollectionUrl(addSelects(queryUrlBuilder).addQuery("subtype", getTypeToSearch(searchDefinition)));

		HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(collectionUrl);

		// This page visitor also works out each artifact's original workspace before reporting it.
		PageVisitor<HpNgaEntityCollection> pageVisitor = new HpNgaOriginalWorkspaceRetrievingPageVisitor(searchDefinition, visitor);

		client.doGetPaged(strategy.getPath(), HpNgaEntityCollection.class, strategy, pageVisitor);
	}

	/**
	 * 
	 * @param queryUrlBuilder
	 * @return A URL for an hp nga request that has been properly configured
	 */
	protected String createCollectionUrl(final HpNgaQueryUrlBuilder queryUrlBuilder) {
		// order by last modified, newest first
		return queryUrlBuilder.orderBy("last_modified", HpNgaOrderByDirection.DESCENDING).toUrl();
	}

	/**
	 * 
	 * @param searchDefinition
	 * @return the type to search for in the given search definition, or an empty string
	 */
	public static String getTypeToSearch(SearchDefinition searchDefinition) {
		// fromIdChecked is used, so the entity ID must match a supported type.
		final String typeId = searchDefinition.getAttributeChecked(HpNgaSearchDefinitionFields.ENTITY).getId();
		final HpNgaEntityType.HpNgaSupportedEntityType type = HpNgaEntityType.HpNgaSupportedEntityType.fromIdChecked(typeId);
		// task types are searched without a subtype filter
		if (HpNgaEntityType.isTaskType(type)) {
			return "";
		} else {
			return typeId;
		}
	}

}
