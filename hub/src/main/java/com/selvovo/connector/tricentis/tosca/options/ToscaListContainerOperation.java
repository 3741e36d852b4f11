/*
 * Lists the containers a user may pick for a Tosca artifact, either top-level when the parent is
 * null or one level below a given parent. listContainers reads the workspace and Tosca type from
 * the operation context and checks a handle-only parent. It then picks one of four strategies:
 * generic TC folders, execution-list folders, a folder tree, or a flat list of objects of the
 * container type. Each strategy sends a query through ToscaObjectListRetriever using the injected
 * client and turns the results into ContainerLink instances, some carrying artifact handles.
 * Folder-tree roots combine the project's direct subfolders with the subfolders of each component
 * folder.
 */
package com.selvovo.connector.tricentis.tosca.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.ToscaUtils;
import com.selvovo.connector.tricentis.tosca.crud.ToscaObjectListRetriever;
import com.selvovo.connector.tricentis.tosca.crud.ToscaRetrieveToscaObjectOperation;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.rest.ToscaQueryBuilder;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaListContainerOperation extends ListContainerOperation {

	@Inject
	private RestClient client;

	@Override
	protected @Nullable List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {

		ValueWithLabel workspace = getContext().getAttributeChecked(ToscaFieldTemplates.WORKSPACE);

		ToscaTypeEnum toscaType = ToscaUtils.getToscaType(getContext());

		// This is called before a strategy is chosen, so the parent check applies to every branch
		// below.
		confirmParentIsValidIfParentExists(parent);

		// These exact-type checks run before the container-type test below, so these types never
		// reach the folder-hierarchy branch even if their container type would match it.
		if (toscaType == ToscaTypeEnum.TC_FOLDER) {
			return listAllGenericContainers(parent, workspace);
		}

		if (toscaType == ToscaTypeEnum.EXECUTION_LIST || toscaType == ToscaTypeEnum.EXECUTION_LIST_FOLDER) {
			return listContainersForExecutionLists(parent, workspace);
		}

		// Types whose container is a TC or test case folder, plus requirement sets, are browsed as
		// a folder tree, one level per call.
		if (toscaType.getContainerType() == ToscaTypeEnum.TC_FOLDER
				|| toscaType.getContainerType() == ToscaTypeEnum.TEST_CASE_FOLDER
				|| toscaType == ToscaTypeEnum.REQUIREMENT_SET) {
			return getFolderHierarchy(parent, workspace);
		}

		// Any other type is listed flat by querying all children of its container type;
		// checkNotNull fails if the type has no container type.
		String query = new ToscaQueryBuilder().allChildrenOfType(Preconditions.checkNotNull(toscaType.getContainerType()));

		return getFlatHierarchy(parent, workspace, toscaType, query);
	}

	// Throws an exception if the parent handle can't get retrieved.
	private void confirmParentIsValidIfParentExists(@Nullable ContainerLink parent) {
		// Only a parent with no id but with a target handle is checked; a null parent, an id-based
		// link or a link without a target passes unchecked.
		if (parent == null || parent.getId() != null || parent.getTarget() == null) {
			return;
		}
		String id = Preconditions.checkNotNull(parent.getTarget()).getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID);
		String workspaceId = Preconditions.checkNotNull(parent.getTarget()).getAttributeChecked(ToscaArtifactHandleSchema.WORKSPACE).getId();
		// The retrieved object is discarded, because only whether retrieval succeeds matters here.
		new ToscaRetrieveToscaObjectOperation(client, workspaceId).retrieveObject(id);
	}

	/**
	 * Lists folders at workspace level, or directly under the parent, and keeps only those that
	 * classify as TC folders.
	 */
	private List<ContainerLink> listAllGenericContainers(@Nullable ContainerLink parent, ValueWithLabel workspace) {
		String query = new ToscaQueryBuilder().directAllFolders();

		List<ToscaObject> allFolders;

		// With no parent, results come in ascending revision order; with a parent, the
		// parent-scoped search returns them in descending revision order.
		if (parent == null) {
			allFolders = new ToscaObjectListRetriever(client, workspace.getId())
					.searchAndReturnFullObjectsByAscendingRevision(	query);
		} else {
			String parentId = ToscaUtils.getContainerLinkTargetHandleOrIdValue(parent);
			allFolders = new ToscaObjectListRetriever(client, workspace.getId()).searchAndReturnFullObjectsByDescendingRevision(parentId, query);
		}
		
		return ToscaUtils.toArtifactHandleContainerLinks(filterOutTCFolderSubTypes(allFolders),
				newContainerLinkBuilder(), newHandleBuilder(), workspace, ToscaTypeEnum.TC_FOLDER);
	}

	/**
	 * Each folder is classified by what it may contain, and folders whose derived container type
	 * is not TC_FOLDER are dropped. A new ToscaTypeRetriever is built for every folder.
	 */
	private List<ToscaObject> filterOutTCFolderSubTypes(List<ToscaObject> allFolders) {
		return allFolders.stream()
				.filter(folder -> new ToscaTypeRetriever().getFolderTypeBasedOnPossibleContent(folder)
						.getContainerType() == ToscaTypeEnum.TC_FOLDER)
				.collect(Collectors.toList());
	}

	/**
	 * At the top level, this lists the folders matched by the executionListFoldersUnderExecution
	 * query as EXECUTION_LIST containers. Below a parent, it delegates to getDirectSubFolders,
	 * whose query depends on the context type.
	 */
	private List<ContainerLink> listContainersForExecutionLists(@Nullable ContainerLink parent, ValueWithLabel workspace) {
		if (parent == null) {
			String query = new ToscaQueryBuilder().executionListFoldersUnderExecution();

			List<ToscaObject> executionListFolders = new ToscaObjectListRetriever(client, workspace.getId())
					.searchAndReturnFullObjectsByAscendingRevision(query);

			return ToscaUtils.toArtifactHandleContainerLinks(executionListFolders, newContainerLinkBuilder(),
					newHandleBuilder(), workspace, ToscaTypeEnum.EXECUTION_LIST);

		} else {
			return getDirectSubFolders(workspace,
					ToscaUtils.getContainerLinkTargetHandleOrIdValue(parent));
		}
	}

	private List<ContainerLink> getFlatHierarchy(@Nullable ContainerLink parent, ValueWithLabel workspace, ToscaTypeEnum toscaType, String query) {
		// Flat listings have a single level, so any non-null parent yields an empty list.
		if (parent != null) {
			return Collections.emptyList();
		}

		ToscaObjectListRetriever listRetriever = new ToscaObjectListRetriever(client, workspace.getId());

		final List<ToscaObject> objects;

		// Execution entries are fetched as full objects in ascending revision order; every other
		// type uses a project-wide search.
		if ((toscaType == ToscaTypeEnum.EXECUTION_ENTRY)) {
			objects = listRetriever.searchAndReturnFullObjectsByAscendingRevision(query);
		} else {
			objects = listRetriever.searchProject(query);
		}

		// These three types get links carrying artifact handles; any other type gets plain links
		// built from the objects and the type.
		if (toscaType == ToscaTypeEnum.EXECUTION_ENTRY || toscaType == ToscaTypeEnum.EXECUTION_TEST_CASE_LOG
				|| toscaType == ToscaTypeEnum.REQUIREMENT) {
			return ToscaUtils.toArtifactHandleContainerLinks(objects, newContainerLinkBuilder(), newHandleBuilder(), workspace,
					toscaType);
		}

		return ToscaUtils.toContainerLinks(objects, this::newContainerLinkBuilder, toscaType);
	}

	private List<ContainerLink> getFolderHierarchy(@Nullable ContainerLink parent, ValueWithLabel workspace) {

		if (parent == null) {
			return getFolderRoots(workspace);
		} else {
			String parentId = ToscaUtils.getContainerLinkTargetHandleOrIdValue(parent);
			return getDirectSubFolders(workspace, parentId);
		}
	}

	/**
	 * Roots are the project's direct subfolders first, then the subfolders of each component
	 * folder, in that order.
	 */
	private List<ContainerLink> getFolderRoots(ValueWithLabel workspace) {
		// "project" serves as the parent id here, the same id getComponentFolders searches under.
		List<ContainerLink> roots = Lists.newArrayList(getDirectSubFolders(workspace, "project"));
		roots.addAll(getAllComponentFoldersSubFolders(workspace));

		return roots;
	}

	/**
	 * This issues one subfolder query per component folder after the initial component-folder
	 * search, then flattens the results into one list.
	 */
	private List<ContainerLink> getAllComponentFoldersSubFolders(ValueWithLabel workspace) {
		List<ToscaObject> componentFolders = getComponentFolders(workspace);

		return componentFolders.stream().map(componentFolder -> getComponentFolderSubFolders(componentFolder, workspace))
				.flatMap(Collection::stream).collect(Collectors.toList());
	}

	private List<ToscaObject> getComponentFolders(ValueWithLabel workspace) {
		String query = new ToscaQueryBuilder().allComponentFolders();

		return new ToscaObjectListRetriever(client, workspace.getId()).searchAndReturnFullObjectsByDescendingRevision(
				"project", query);
	}

	/**
	 * Each subfolder label is prefixed with the component folder's summary; for example, component
	 * "Web" and subfolder "Smoke" give "Web/Smoke".
	 */
	private List<ContainerLink> getComponentFolderSubFolders(ToscaObject componentFolder, ValueWithLabel workspace) {
		String parentId = componentFolder.getUniqueId();
		String componentSummary = ToscaUtils.toSummary(componentFolder, ToscaTypeEnum.COMPONENT_FOLDER);

		return getDirectSubFolders(workspace, parentId).stream()
				.map(subFolder -> addBaseComponentToLabel(componentSummary, subFolder, workspace))
				.collect(Collectors.toList());
	}

	private ContainerLink addBaseComponentToLabel(String componentSummary, ContainerLink subFolder, ValueWithLabel workspace) {
		String newSummary = componentSummary + "/" + subFolder.getSummary();

		// The context type is read again for each subfolder. For these folder and test case types,
		// the link is rebuilt with an artifact handle from the subfolder's target or id; for other
		// types, a plain link keeps only the id and the new summary.
		ToscaTypeEnum type = ToscaTypeEnum.from(getContext());

		if (type == ToscaTypeEnum.TEST_CASE_FOLDER || type == ToscaTypeEnum.EXECUTION_LIST_FOLDER
				|| type == ToscaTypeEnum.TEST_CASE || type == ToscaTypeEnum.REQUIREMENT_SET) {
			String subFolderId = ToscaUtils.getContainerLinkTargetHandleOrIdValue(subFolder);

			return ToscaUtils.toArtifactHandleContainerLink(subFolderId, newContainerLinkBuilder(),
					newHandleBuilder(), workspace, newSummary);
		} else {
			// Requires the subfolder link to carry an id; a link holding only a target fails
			// checkNotNull.
			return ContainerLink.newBuilder().id(Preconditions.checkNotNull(subFolder.getId())).summary(newSummary)
					.create();
		}
	}

	/**
	 * The query depends on the context type. Defects and issues get issue folders as plain links,
	 * while test cases, execution lists and requirement sets get their own folder queries and
	 * links that carry handles.
	 */
	private List<ContainerLink> getDirectSubFolders(ValueWithLabel workspace, String parentId) {
		ToscaTypeEnum type = ToscaTypeEnum.from(getContext());

		// Any type not matched by the branches below keeps this empty query.
		String query = "";

		if (type == ToscaTypeEnum.DEFECT || type == ToscaTypeEnum.ISSUE) {
			query = new ToscaQueryBuilder().directIssueFolders();

			List<ToscaObject> issueFolders = new ToscaObjectListRetriever(client, workspace.getId())
					.searchAndReturnFullObjectsByDescendingRevision(parentId, query);

			return ToscaUtils.toContainerLinks(issueFolders, this::newContainerLinkBuilder, ToscaTypeEnum.TC_FOLDER);
		} else {
			if (type == ToscaTypeEnum.TEST_CASE || type == ToscaTypeEnum.TEST_CASE_FOLDER) {
				query = new ToscaQueryBuilder().directTestCaseFolders();
			} else if (type == ToscaTypeEnum.EXECUTION_LIST || type == ToscaTypeEnum.EXECUTION_LIST_FOLDER) {
				query = new ToscaQueryBuilder().directExecutionListFolders();
			} else if (type == ToscaTypeEnum.REQUIREMENT_SET) {
				query = new ToscaQueryBuilder().directRequirementSetFolders();
			}
			// Both branches search under parentId in descending revision order and tag the results
			// as TC_FOLDER.
			List<ToscaObject> issueFolders = new ToscaObjectListRetriever(client, workspace.getId())
					.searchAndReturnFullObjectsByDescendingRevision(parentId, query);

			return ToscaUtils.toArtifactHandleContainerLinks(issueFolders, newContainerLinkBuilder(), newHandleBuilder(),
					workspace, ToscaTypeEnum.TC_FOLDER);
		}
	}
}
