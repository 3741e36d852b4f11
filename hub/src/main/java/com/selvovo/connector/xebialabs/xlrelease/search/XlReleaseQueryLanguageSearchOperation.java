/*
 * Runs query-language searches against the release search endpoint. A status condition leads to
 * one filtered search; without one, three searches cover planned, active and inactive releases.
 * Each paged response is filtered locally by the requested artifact type, and every match becomes
 * a partial artifact with revision, title and id.
 */
package com.selvovo.connector.xebialabs.xlrelease.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseRelease;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseSearchReleaseFilter;
import com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListReleaseTemplatesOperation;
import com.selvovo.connector.xebialabs.xlrelease.rest.XlReleasePaginationStrategy;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;

import java.util.Arrays;

import javax.inject.Inject;

public class XlReleaseQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation {

	/**
	 * Injected collaborators; the REST client performs the paged POST searches.
	 */
	@Inject
	protected Conversions conversions;
	@Inject
	protected RestClient client;

	/**
	 * Without a status condition, one filter per status group is run to cover all statuses.
	 */
	@Override
	protected void performSearch(QueryLanguageSearchDefinition searchDefinition, SearchResultVisitor visitor) {
		if (searchContainsStatusCondition(searchDefinition)) {
			search(XlReleaseSearchReleaseFilter.forQueryLanguageSearchWithStatus(searchDefinition), searchDefinition,
					visitor);
		} else {
			searchThroughAllStatuses(searchDefinition, visitor);
		}
	}

	private boolean searchContainsStatusCondition(QueryLanguageSearchDefinition searchDefinition) {
		// Each top-level expression is cast to AttributeCondition, which fits the flat AND-only
		// expressions the definition allows. Any other expression kind would throw
		// ClassCastException.
		return searchDefinition.getExpression().getExpressions().stream().map(expression -> (AttributeCondition) expression)
				.anyMatch(condition -> condition.getField().equals(XlReleaseDefineQueryLanguageSearch.STATUS));
	}

	/**
	 * The visitor receives planned releases first, then active, then inactive, each from its own
	 * paged request.
	 */
	public void searchThroughAllStatuses(QueryLanguageSearchDefinition searchDefinition, SearchResultVisitor visitor) {
		search(XlReleaseSearchReleaseFilter.forPlannedReleases(searchDefinition), searchDefinition, visitor);
		search(XlReleaseSearchReleaseFilter.forActiveReleases(searchDefinition), searchDefinition, visitor);
		search(XlReleaseSearchReleaseFilter.forInactiveReleases(searchDefinition), searchDefinition, visitor);
	}

	private void search(XlReleaseSearchReleaseFilter filter, QueryLanguageSearchDefinition searchDefinition,
			SearchResultVisitor visitor) {
		// Paging starts at page 0 with the default page size, and the pagination strategy drives
		// later pages. The filter object is the POST body for every page.
		this.client.doPostPaged("/releases/search?page=0&resultsPerPage={#defaultPageSize}", XlReleaseRelease[].class,
				filter, new XlReleasePaginationStrategy<>(),
				new PageVisitor<XlReleaseRelease[]>() {
					@Override
					public void acceptResponse(XlReleaseRelease[] response) {
						// The type filter runs on each page after the request returns, so releases
						// of other types are fetched and then dropped.
						Arrays.asList(response).stream()
								.filter(release -> hasCorrectType(release, searchDefinition))
								.forEach(release -> accept(release, visitor));
					}
				});
	}

	private boolean hasCorrectType(XlReleaseRelease release, SearchDefinition searchDefinition) {
		// The requested type is read from the search definition's TYPE attribute.
		ValueWithLabel expectedType = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
		// A release of type "T" matches an expected id "T". A release with a null type matches
		// only the NO_TEMPLATE value, since equals(null) is false.
		return isExpectedNoTemplate(release, expectedType) || expectedType.getId().equals(release.getType());
	}

	private boolean isExpectedNoTemplate(XlReleaseRelease release, ValueWithLabel expectedType) {
		// Releases without a template have a null type and are matched through the NO_TEMPLATE
		// sentinel.
		return release.getType() == null && expectedType.equals(XlReleaseListReleaseTemplatesOperation.NO_TEMPLATE);
	}

	private void accept(XlReleaseRelease release, SearchResultVisitor visitor) {
		PartialArtifactBuilder builder = newPartialArtifactBuilder();
		convertOnto(release, builder);
		visitor.accept(builder);
	}

	/**
	 * The partial artifact declares revision, title and formatted id as its populated fields.
	 */
	public PartialArtifactBuilder newPartialArtifactBuilder() {
		return partialArtifactBuilder(XlReleaseArtifactSchema.REVISION, XlReleaseArtifactSchema.RELEASE_TITLE,
				XlReleaseArtifactSchema.FORMATTED_ID);
	}

	public void convertOnto(XlReleaseRelease release, PartialArtifactBuilder builder) {
		// The revision number comes from calculatedRevision(). The release id is written both as
		// FORMATTED_ID and as ID.
		builder.setAttribute(XlReleaseArtifactSchema.REVISION, Revision.numberBased(release.calculatedRevision()))
				.setAttribute(XlReleaseArtifactSchema.RELEASE_TITLE, release.getTitle())
				.setAttribute(XlReleaseArtifactSchema.FORMATTED_ID, release.getId())
				.setAttribute(XlReleaseArtifactSchema.ID, release.getId());
	}
}
