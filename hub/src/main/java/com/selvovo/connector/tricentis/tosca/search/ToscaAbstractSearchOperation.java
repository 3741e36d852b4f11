/*
 * Shared search flow for the Tosca search types: performSearch reads the workspace from the search
 * definition, stores its id in the workspaceId field, refreshes that workspace, then asks the
 * subclass's getObjects for list entries. Each entry is fetched again in full by unique id,
 * filtered by type, and turned into a partial artifact that is handed to the visitor.
 * workspaceId() throws while the field is still null, so getObjectsForType and retrieve may only
 * run after performSearch has set it. getObjectsForType maps a Tosca type to a query and returns
 * an empty list for types it has no query for.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaRefreshWorkspaceOperation;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.ToscaUtils;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;
import com.selvovo.connector.tricentis.tosca.crud.ToscaObjectListRetriever;
import com.selvovo.connector.tricentis.tosca.crud.ToscaRetrieveToscaObjectOperation;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.rest.ToscaQueryBuilder;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

abstract class ToscaAbstractSearchOperation extends SearchArtifactOperation {

	@Inject
	protected RestClient client;

	/**
	 * Null until performSearch assigns it from the workspace attribute; read it through
	 * workspaceId(), which rejects null.
	 */
	@Nullable
	protected String workspaceId;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {

		ValueWithLabel workspace = searchDefinition
				.getAttributeChecked(ToscaAbstractSearchDefinition.WORKSPACE);

		// Set before the refresh and before getObjects so that subclass code calling workspaceId()
		// sees this search's workspace.
		workspaceId = workspace.getId();

		// Refresh the workspace before searching
		new ToscaRefreshWorkspaceOperation(client, workspaceId).refresh();

		Collection<ToscaObject> items = getObjects(searchDefinition);
		ToscaObjectListRetriever retriever = new ToscaObjectListRetriever(client, workspaceId());

		for (ToscaObject listItemObject : items) {
			// The listed entries are fetched again in full; a null result is skipped rather than
			// passed to the visitor.
			ToscaObject toscaObject = retriever.retrieveFullObject(listItemObject.getUniqueId());
			if (toscaObject != null && isCorrectTypeForSearch(searchDefinition, toscaObject)) {
				accept(visitor, workspace, toscaObject);
			}
		}
	}

	private boolean isCorrectTypeForSearch(SearchDefinition searchDefinition, ToscaObject toscaObject) {

		// The type check applies only to by-type and by-container searches that return a folder
		// object. For example, a by-container search for TEST_CASE_FOLDER drops an
		// EXECUTION_LIST_FOLDER result, while non-folder objects are not filtered here.
		if (isRelevantSearchType(searchDefinition.getSearchType()) && isExecutionListFolderOrTestCaseFolder(toscaObject.getType())) {
			return ToscaTypeEnum.from(searchDefinition) == toscaObject.getType();
		} else {
			return true;
		}

	}

	private boolean isExecutionListFolderOrTestCaseFolder(ToscaTypeEnum type) {
		return type.equals(ToscaTypeEnum.EXECUTION_LIST_FOLDER) || type.equals(ToscaTypeEnum.TEST_CASE_FOLDER);
	}

	private boolean isRelevantSearchType(SearchType searchType) {
		return searchType == ToscaSearchTypes.BY_TYPE || searchType == ToscaSearchTypes.BY_CONTAINER;
	}

	/**
	 * Objects whose revision attribute ToscaUtils.canCreateRevision rejects produce no result;
	 * otherwise revision, name, formatted id, unique id and workspace are set before the builder
	 * goes to the visitor.
	 */
	protected void accept(SearchResultVisitor visitor, ValueWithLabel workspace,
			ToscaObject toscaObject) {

		// Skip Objects without a revision
		if(!ToscaUtils.canCreateRevision(toscaObject.getAttributeRevision())) {
			return;
		}

		// The builder is created for the revision, name and formatted id fields; the unique id and
		// workspace are then set as further attributes.
		PartialArtifactBuilder builder = partialArtifactBuilder(ToscaFields.CONNECTOR_REVISION, ToscaFieldBuilders.createNameField(false).create(),
				ToscaFields.FORMATTED_ID);

		builder.setAttribute(ToscaFields.CONNECTOR_REVISION, ToscaUtils.createRevision(toscaObject.getAttributeRevision()));
		builder.setAttribute(ToscaFieldBuilders.createNameField(false).create(), toscaObject.getName());
		// The unique id fills both the formatted id and the UNIQUE_ID attribute.
		builder.setAttribute(ToscaFields.FORMATTED_ID, toscaObject.getUniqueId());
		builder.setAttribute(ToscaFieldTemplates.UNIQUE_ID, toscaObject.getUniqueId());
		builder.setAttribute(ToscaFields.WORKSPACE, workspace);

		visitor.accept(builder);
	}

	protected abstract Collection<ToscaObject> getObjects(SearchDefinition searchDefinition);
	
	/**
	 * Builds a retriever for the current workspace, so it needs workspaceId to be set already.
	 */
	protected List<ToscaObject> getObjectsForType(ToscaTypeEnum type, String container) {
		return getObjectsForType(type, container, new ToscaObjectListRetriever(client, workspaceId()));
	}

	/**
	 * Takes the retriever as a parameter so that a test can supply its own.
	 */
	@VisibleForTesting
	protected List<ToscaObject> getObjectsForType(ToscaTypeEnum type, String container, ToscaObjectListRetriever toscaObjectListRetriever) {

		String searchUrl;

		// Most types use a children-of-type query; defects, test case folders, execution list
		// folders and test cases have dedicated queries.
		switch (type) {
		case REQUIREMENT:
			searchUrl = new ToscaQueryBuilder().allChildrenOfType(ToscaTypeEnum.REQUIREMENT);
			break;
		case REQUIREMENT_SET:
			searchUrl = new ToscaQueryBuilder().allChildrenOfType(ToscaTypeEnum.REQUIREMENT_SET);
			break;
		case EXECUTION_ENTRY:
			searchUrl = new ToscaQueryBuilder().allChildrenOfType(ToscaTypeEnum.EXECUTION_ENTRY);
			break;
		case EXECUTION_TEST_CASE_LOG:
			searchUrl = new ToscaQueryBuilder().allChildrenOfType(ToscaTypeEnum.EXECUTION_TEST_CASE_LOG);
			break;
		case EXECUTION_LIST:
			searchUrl = new ToscaQueryBuilder().allChildrenOfType(ToscaTypeEnum.EXECUTION_LIST);
			break;
		case DEFECT:
			searchUrl = new ToscaQueryBuilder().allDefects();
			break;
		case TEST_CASE_FOLDER:
			searchUrl = new ToscaQueryBuilder().allTestCaseFolders();
			break;
		case EXECUTION_LIST_FOLDER:
			searchUrl = new ToscaQueryBuilder().allExecutionListFolders();
			break;
		case TEST_CASE:
			searchUrl = new ToscaQueryBuilder().allTestCases();
			break;
		case TC_FOLDER:
			searchUrl = new ToscaQueryBuilder().allChildrenOfType(ToscaTypeEnum.TC_FOLDER);
			break;
		// Any other type returns an empty list without calling the retriever.
		default:
			// Nothing to search for
			return Collections.emptyList();
		}
		
		// The container id scopes the query built above.
		return toscaObjectListRetriever.searchAndReturnIdsSortedByDescendingRevision(container, searchUrl);
	}

	protected ToscaObject retrieve(String uniqueId) {
		return new ToscaRetrieveToscaObjectOperation(client, workspaceId()).retrieveObject(uniqueId);
	}

	/**
	 * Preconditions.checkNotNull throws NullPointerException if performSearch has not yet set the
	 * field.
	 */
	protected String workspaceId() {
		return Preconditions.checkNotNull(workspaceId);
	}

}
