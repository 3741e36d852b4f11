/*
 * Builds Tosca search URLs for a fixed workspace and runs them through the REST client. Callers
 * get either the objects the search returns or each hit fetched again as a full object. Queries
 * that name certain child types after SUBPARTS: are wrapped in a descending SORT on UpdateRevision
 * or Revision before the URL is built, and all other queries are sent as given. A full-object
 * fetch that reports not found drops that hit instead of failing.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaObjectListRetriever {

	private final RestClient client;
	/**
	 * The workspace is substituted into every search URL, while the object to search under is
	 * passed on each call.
	 */
	private final String workspaceId;
	/**
	 * Prefix placed before each type name when deciding which revision sort, if any, applies.
	 */
	private static final String CHILDREN_OF_TYPE = "SUBPARTS:";

	public ToscaObjectListRetriever(RestClient client, String workspaceId) {
		this.client = client;
		this.workspaceId = workspaceId;
	}

	/*
	 * Searches the project object
	 */

	public List<ToscaObject> searchProject(String query) {
		// Searches under the object named project and returns full objects, sorted by descending
		// revision when the query names one of the listed types.
		return searchAndReturnFullObjectsByDescendingRevision("project", query);
	}
	
	public List<ToscaObject> searchAndReturnIdsSortedByDescendingRevision(String objectToSearchUnder, String query) {
		String url = getSearchUrlSortedByDescendingRevision(objectToSearchUnder, query);
		// Arrays.asList gives a fixed-size list backed by the response array, so callers cannot
		// add or remove items.
		return Arrays.asList(searchAndReturnIds(url));
	}
	
	public List<ToscaObject> searchAndReturnIdsUnsorted(String objectToSearchUnder, String query) {
		String url = getSearchUrl(objectToSearchUnder, query);
		return Arrays.asList(searchAndReturnIds(url));
	}

	public ToscaObject[] searchAndReturnIds(String url) {
		return client.doGet(url, ToscaObject[].class);
	}

	/*
	 * Helpers for getting Search URL
	 */
	
	// Check if a ToscaObject has UpdateRevision (cannot be checked out) or Revision (can be checked out)
	private String getSearchUrlSortedByDescendingRevision(String objectToSearchUnder, String query) {
		// The types checked by cannotBeCheckedOut are tested first, so a query naming both kinds
		// is sorted by UpdateRevision. For example, a query X containing SUBPARTS: followed by the
		// execution entry type becomes ->SORT(X, "- UpdateRevision"), and a query naming no listed
		// type stays X.
		String sortByRevisionFunctionWithQuery = query;
		if (cannotBeCheckedOut(query)) {
			sortByRevisionFunctionWithQuery = String.format("->SORT(%s, \"- UpdateRevision\")", query);
		}
		else if (canBeCheckedOut(query)) {
			sortByRevisionFunctionWithQuery = String.format("->SORT(%s, \"- Revision\")", query);
		}
		
		return getSearchUrl(objectToSearchUnder, sortByRevisionFunctionWithQuery);
	}
	
	private String getSearchUrl(String objectToSearchUnder, String query) {
		// The workspace, the object to search under and the query fill the three placeholders in
		// that order.
		return UriUtil.replaceUriVariables("/{workspace}/object/{id}/task/Search?tqlString={tqlString}",
				workspaceId, objectToSearchUnder, query);
	}

	/*
	 * Retrieves full objects for the search results
	 */
	public List<ToscaObject> searchAndReturnFullObjectsInDepthFirstPreOrder(String objectToSearchUnder, String query) {
		String url = getSearchUrl(objectToSearchUnder, query); 
		return retrieveObjectLists(url);
	}

	public List<ToscaObject> searchAndReturnFullObjectsByDescendingRevision(String objectToSearchUnder, String query) {
		String url = getSearchUrlSortedByDescendingRevision(objectToSearchUnder, query);
		return retrieveObjectLists(url);
	}
	
	public List<ToscaObject> searchAndReturnFullObjectsByAscendingRevision(String query) {
		// Unlike the descending variant, this wraps every query whatever types it names, and it
		// always searches under project.
		String sortByRevisionFunctionWithQuery = String.format("->SORT(%s, \"+ Revision\")", query);
		String url = UriUtil.replaceUriVariables("/{workspace}/object/{id}/task/Search?tqlString={tqlString}",
				workspaceId, "project", sortByRevisionFunctionWithQuery);
		return retrieveObjectLists(url);
	}

	private List<ToscaObject> retrieveObjectLists(String url) {
		// Makes one search request, then one retrieval per hit, so ten hits mean eleven requests.
		// Hits that come back as not found are filtered out, so the list can be shorter than the
		// search result, though it keeps the search order.
		ToscaObject[] objects = client.doGet(url, ToscaObject[].class);
        return Arrays.stream(objects).map(o -> retrieveFullObject(o.getUniqueId()))
        		.filter(Objects::nonNull)
        		.collect(Collectors.toList());
	}

	private boolean cannotBeCheckedOut(String query) {
		return query.contains(CHILDREN_OF_TYPE + ToscaTypeEnum.EXECUTION_ENTRY) ||
				query.contains(CHILDREN_OF_TYPE + ToscaTypeEnum.EXECUTION_TEST_CASE_LOG);
	}

	private boolean canBeCheckedOut(String query) {
		return query.contains(CHILDREN_OF_TYPE + ToscaTypeEnum.DEFECT) ||
				query.contains(CHILDREN_OF_TYPE + ToscaTypeEnum.EXECUTION_LIST) ||
				query.contains(CHILDREN_OF_TYPE + ToscaTypeEnum.ISSUE) ||
				query.contains(CHILDREN_OF_TYPE + ToscaTypeEnum.REQUIREMENT) ||
				query.contains(CHILDREN_OF_TYPE + ToscaTypeEnum.TEST_CASE) ||
				query.contains(CHILDREN_OF_TYPE + ToscaTypeEnum.TC_FOLDER);
	}

	@Nullable
	public ToscaObject retrieveFullObject(String id) {
		try {
			// A new retrieve operation is built on each call. Only ArtifactNotFoundException
			// becomes null; other errors propagate.
			return new ToscaRetrieveToscaObjectOperation(client, workspaceId).retrieveObject(id);
		} catch (ArtifactNotFoundException e) {
			return null;
		}
	}

}
