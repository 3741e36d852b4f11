/*
 * Sends paged REST searches to the Remedy form for an artifact type and sorts the results newest
 * revision first. The type picks the form, the id field, and the summary and revision columns.
 * Task types use "Summary" and "Modified Date", and all other types use "Description" and "Last
 * Modified Date". The RestClient fetches the pages with a RemedyRestPaginationStrategy and hands
 * each one to the caller's page visitor.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.text.MessageFormat;

public class RemedyRestSearchHandler {
	/**
	 * The page size used by the three-argument doSearch.
	 */
	private static final int PAGE_SIZE = 50;
	final static String SUMMARY_DATABASE_NAME = "Description";
	final static String SUMMARY_DATABASE_NAME_TASKS = "Summary";
	final static String REVISION_DATABASE_NAME = "Last Modified Date";
	final static String REVISION_DATABASE_NAME_TASKS = "Modified Date";

	private final RestClient restClient;

	public RemedyRestSearchHandler(RestClient restClient) {
		this.restClient = restClient;
	}

	public void doSearch(ValueWithLabel type, String qualification,
			PageVisitor<RemedyRestPaginatedResponse> pageVisitor) {
		doSearch(type, qualification, PAGE_SIZE, pageVisitor);
	}

	public void doSearch(ValueWithLabel type, String qualification, int pageSize,
			PageVisitor<RemedyRestPaginatedResponse> pageVisitor) {

		final String formName = RemedyFormNames.getSearchFormNameForType(type);

		final String primaryId = RemedyTypeId.getSearchIdFieldNameForType(type);
		// Only three columns are requested. For a task this gives "<id field>, Summary, Modified
		// Date".
		final String filter = MessageFormat.format("{0}, {1}, {2}", primaryId,
				getSummaryDatabaseNameForType(type), getRevisionDatabaseNameForType(type));

		// For example, a non-task type sorts by "Last Modified Date.desc".
		final String sort = MessageFormat.format("{0}.desc", getRevisionDatabaseNameForType(type));

		// The qualification is passed through replaceFormParameters on its own before
		// substitution, and only its placeholder carries the :unencoded marker.
		final String uri = UriUtil.replacePathSegments(
				"/{form}?q={qualification:unencoded}&fields=values({filter})&limit={size}&sort={sort}", formName,
				UriUtil.replaceFormParameters("{qualification}", qualification), filter, pageSize, sort);

		final RemedyRestPaginationStrategy pageStrategy = new RemedyRestPaginationStrategy();
		restClient.doGetPaged(uri, RemedyRestPaginatedResponse.class, pageStrategy, pageVisitor);
	}

	/**
	 * Public, unlike the package-private revision lookup below; both branch on the same
	 * RemedyArtifactType.isTask check.
	 */
	public static String getSummaryDatabaseNameForType(ValueWithLabel type) {
		return RemedyArtifactType.isTask(type) ? SUMMARY_DATABASE_NAME_TASKS : SUMMARY_DATABASE_NAME;
	}

	static String getRevisionDatabaseNameForType(ValueWithLabel type) {
		return RemedyArtifactType.isTask(type) ? REVISION_DATABASE_NAME_TASKS : REVISION_DATABASE_NAME;
	}
}
