package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.condition.QaSymphonyTestLogPredicate;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySearchRequest;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySearchResult;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Only used when QaSymphonyTestLogPredicate holds. Test logs are found in two steps: a search for
 * test runs, then a paged GET of each run's test logs.
 */
@ConditionalOperation(QaSymphonyTestLogPredicate.class)
public class QaSymphonyTestLogSearchOperation extends QaSymphonyProjectSearchOperation {

	@Override
	protected void queryObjects(ValueWithLabel project, ValueWithLabel type,
			SearchArtifactOperation.SearchResultVisitor visitor) {
		// The search asks for test runs, not test logs, because logs are only reached through
		// their run.
		QaSymphonySearchRequest payload = new QaSymphonySearchRequest(QaSymphonyTypeIds.TEST_RUN.toString());
		QaSymphonyPaginationStrategy paginationStrategy = new QaSymphonyPaginationStrategy(
				clientProvider.getTokenAuthenticatedClient(), "/api/v3/projects/{#project}/search");
		PageVisitor<QaSymphonySearchResult> pageVisitor = getQaSymphonyTestLogPageVisitor(visitor, project, type,
				fetchComments(type), fetchAttachments(type));
		try {
			// Paging starts from the first item of the last page, so each later page is older than
			// the one before it.
			clientProvider.getTokenAuthenticatedClient().doPostPaged(
					paginationStrategy.getFirstItemFromLastPagePath(payload), QaSymphonySearchResult.class, payload,
					paginationStrategy, pageVisitor);
		} catch (ArtifactNotFoundException e) {
			// no artifacts of this type exist, which is fine.
		}
	}

	/**
	 * Creates a page visitor for QaSymphony test log artifacts
	 */
	private PageVisitor<QaSymphonySearchResult> getQaSymphonyTestLogPageVisitor(
			final SearchArtifactOperation.SearchResultVisitor visitor,
			final ValueWithLabel project, final ValueWithLabel type,
			final QaSymphonyCommentCollection commentCollection, final QaSymphonyAttachmentCollection attachmentCollection) {
		return new PageVisitor<QaSymphonySearchResult>() {

			@Override
			public void acceptResponse(QaSymphonySearchResult response) {
				/*
				 * This is explicitly for test logs, so the QaSymphonySearchResult given is for searching TestRuns. We
				 * need to search for test logs beloning to the test runs in the given search result.
				 */
				Lists.reverse(response.getItems()).stream()
						.forEach((item) -> acceptTestLogsForTestRun(visitor, project, type, commentCollection, attachmentCollection, item.getId()));
			}

		};
	}
	
	private void acceptTestLogsForTestRun(SearchArtifactOperation.SearchResultVisitor visitor,
			final ValueWithLabel project, final ValueWithLabel type,
			final QaSymphonyCommentCollection commentCollection, final QaSymphonyAttachmentCollection attachmentCollection,
			@Nullable Long parentId) {
		// A run without an id has no test-log path, so it is skipped instead of failing the whole
		// search.
		if (parentId == null) {
			// If there is no ID, we can't ask for the test logs associated with this test run.
			return;
		}
		// The run id is passed as the parent, so each log is tied to its test run.
		PageVisitor<QaSymphonySearchResult> pageVisitor = getQaSymphonyPageVisitor(visitor, project, type, null, commentCollection, attachmentCollection, parentId);
		// The id goes through String.valueOf so MessageFormat does not add digit grouping
		// separators, such as 1,234, to the path.
		QaSymphonyPaginationStrategy paginationStrategy = new QaSymphonyPaginationStrategy(
				clientProvider.getTokenAuthenticatedClient(), MessageFormat.format("/api/v3/projects/{0}/test-runs/{1}/test-logs", project.getId(), String.valueOf(parentId)));

		// do a GET on this paginated api
		clientProvider.getTokenAuthenticatedClient().doGetPaged(paginationStrategy.getFirstTestLogFromLastPagePath(), QaSymphonySearchResult.class, paginationStrategy,
				pageVisitor);
	}
	
}
