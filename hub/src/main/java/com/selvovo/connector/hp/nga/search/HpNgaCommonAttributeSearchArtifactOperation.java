/*
 * Searches the repository for entities of the subtype chosen for the search definition, filtered
 * by optional last-modified, release, sprint, phase and owner criteria. performSearch builds one
 * query URL with the inherited field selection, passes it to a pagination strategy, and fetches
 * pages through the REST client. Each page goes through the inherited visitor, which resolves
 * original workspaces and forwards artifacts to the result visitor. getSelectedValue turns each
 * optional criterion into its id, or null when it is unset.
 */
package com.selvovo.connector.hp.nga.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.url.HpNgaOrderByDirection;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaCommonAttributeSearchArtifactOperation extends HpNgaAbstractSearchOperation {

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {

		// The base collection URL comes from the search definition, and addSelects then adds the
		// fields that the partial artifact builder reads.
		HpNgaQueryUrlBuilder queryUrlBuilder = new HpNgaQueryUrlBuilder(
				HpNgaUrlBuilder.buildEntityCollectionUrl(searchDefinition));

		// Criteria that are not set pass null. The ordering by last_modified, newest first, keeps
		// pages in a stable order.
		String url = addSelects(queryUrlBuilder).addQuery("subtype",
				HpNgaScopeSearchArtifactOperation.getTypeToSearch(searchDefinition))
				.addDaysAgoQuery("last_modified",
						getSelectedValue(searchDefinition, HpNgaSearchDefinitionFields.LAST_MODIFIED))
				.addNestedQuery("release",
						getSelectedValue(searchDefinition, HpNgaSearchDefinitionFields.RELEASE))
				.addNestedQuery("sprint", getSelectedValue(searchDefinition, HpNgaSearchDefinitionFields.SPRINT))
				.addNestedQuery("phase", getSelectedValue(searchDefinition, HpNgaSearchDefinitionFields.PHASE))
				.addNestedQuery("owner", getSelectedValue(searchDefinition, HpNgaSearchDefinitionFields.OWNER))
				.orderBy("last_modified", HpNgaOrderByDirection.DESCENDING)
				.toUrl();

		// The strategy is built from the full query URL, and it supplies both the request path and
		// the paging behaviour to doGetPaged.
		HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(url);

		PageVisitor<HpNgaEntityCollection> pageVisitor = new HpNgaOriginalWorkspaceRetrievingPageVisitor(
				searchDefinition, visitor);
		// Each page goes through the workspace-resolving visitor before the result visitor sees
		// it.
		client.doGetPaged(strategy.getPath(), HpNgaEntityCollection.class, strategy, pageVisitor);
	}

	@Nullable
	private String getSelectedValue(SearchDefinition searchDefinition, Field<ValueWithLabel> field) {
		// getAttribute is used here because every filter is optional, and an unset filter yields
		// null.
		ValueWithLabel value = searchDefinition.getAttribute(field);
		if (value != null) {
			// Only the id is passed to the query builder, and the label is not used.
			return value.getId();
		}
		return null;
	}
	
}
