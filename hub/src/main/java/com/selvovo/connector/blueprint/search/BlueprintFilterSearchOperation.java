/*
 * Base for searches that send a filter string as the body of a POST, which the server is told to
 * treat as a GET. performFilterSearch reads project and type, builds one partial-artifact builder,
 * and requests the project's artifact list with comments and properties. It pages through the
 * results with BlueprintPaginationStrategy. Each page's artifacts go to accept with that shared
 * builder. Subclasses only build the filter and call performFilterSearch from performSearch.
 */
package com.selvovo.connector.blueprint.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.rest.data.PlaintextSerializer;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.authentication.BlueprintTokenClientProvider;
import com.selvovo.connector.blueprint.model.BlueprintArtifact;
import com.selvovo.connector.blueprint.options.BlueprintPaginationStrategy;
import com.selvovo.connector.blueprint.rest.BlueprintRequestProcessor;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("restriction")
public abstract class BlueprintFilterSearchOperation extends BlueprintAbstractSearchArtifactOperation {

	/**
	 * Passed with the URL to BlueprintPaginationStrategy for each paged request.
	 */
	public static final String CONTENT_RANGE_HEADER_ARTIFACTS = "artifacts";

	@Inject
	private BlueprintTokenClientProvider tokenClientProvider;

	protected void performFilterSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor, String filter) {
		ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);

		PartialArtifactBuilder builder = getPartialArtifactBuilder(project, type);

		PageVisitor<BlueprintArtifact[]> pageVisitor = getBlueprintArtifactPageVisitor(visitor, project, builder);

		String url = new BlueprintArtifactUrlBuilder().forProject(project).returnComments().returnProperties()
				.toArtifactListUrl();

		// This getRestClient is the overriding one below, so every page request carries the
		// override header and the filter as its body.
		getRestClient().doPostPaged(
				url,
				BlueprintArtifact[].class,
				filter,
				new BlueprintPaginationStrategy<BlueprintArtifact[]>(url, CONTENT_RANGE_HEADER_ARTIFACTS),
				pageVisitor);
	}

	/*
	 * Every request sets the X-HTTP-Method-Override header to GET, so the filter can be sent as a POST body.
	 */
	@Override
	protected RestClient getRestClient() {
		// A new request processor and wrapped client are created on each call.
		return super.getRestClient().with(createRequestProcessorWithOverrideHeader());
	}

	private RequestProcessor createRequestProcessorWithOverrideHeader() {
		// The plaintext serializer handles the payload, which is the filter string.
		return new BlueprintRequestProcessor(new PlaintextSerializer(), tokenClientProvider) {

			@Override
			public void process(RestRequest restRequest, @Nullable Object requestPayload) {
				restRequest.httpHeader("X-HTTP-Method-Override", "GET");
				// call through to super to make sure we do the super's work.
				super.process(restRequest, requestPayload);
			}
		};
	}

	protected PageVisitor<BlueprintArtifact[]> getBlueprintArtifactPageVisitor(final SearchResultVisitor visitor,
			final ValueWithLabel project, final PartialArtifactBuilder builder) {
		return new PageVisitor<BlueprintArtifact[]>() {

			@Override
			public void acceptResponse(BlueprintArtifact[] response) {
				// No formatted ID is passed, so every artifact must carry an 'ID' property or the
				// whole search stops with a ConnectorException.
				for (BlueprintArtifact artifact : response) {
					BlueprintFilterSearchOperation.this.accept(visitor, project, builder, artifact);
				}
			}
		};
	}
}
