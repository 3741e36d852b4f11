/*
 * Retrieves one Tosca object by the unique id stored in an artifact handle and turns it into an
 * artifact. retrieveArtifact reads the workspace and id from the handle and fetches the object
 * over REST. It builds a schema scope from the workspace and the object's type, then loads
 * associations. Finally it sets the container link on the working copy and converts the object.
 * The container is chosen by the container type of the object's type: the requirement set, the
 * first execution list from a search, or a parent folder found by trimming the node path, with a
 * placeholder link when none is found.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaNodePath;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.ToscaUtils;
import com.selvovo.connector.tricentis.tosca.convert.values.ToscaArtifactConverter;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.options.ToscaTypeRetriever;
import com.selvovo.connector.tricentis.tosca.rest.ToscaQueryBuilder;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactSchemaScope;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToscaRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private RestClient client;
    @Inject
    private ArtifactRepository repository;
    @Inject
    private ArtifactService artifactService;
    @Inject
    private ArtifactFieldProfile fieldProfile;
    @Inject
    private Conversions conversions;

    private static final Logger LOGGER = LoggerFactory.getLogger(ToscaRetrieveArtifactOperation.class);

    @Override
    @Blocking
    protected Artifact retrieveArtifact(ArtifactHandle handle) {
        final String id = getUniqueId(handle);
        String workspace = getWorkspaceFromHandle(handle).getId();
        // All three retrievers are bound to this call's workspace id; listRetriever and
        // setRetriever are passed on to toArtifact so the container lookup reuses them.
        ToscaRetrieveToscaObjectOperation objectRetriever = new ToscaRetrieveToscaObjectOperation(client, workspace);
        ToscaObjectListRetriever listRetriever = new ToscaObjectListRetriever(client, workspace);
        ToscaRequirementSetRetriever setRetriever = new ToscaRequirementSetRetriever(client, workspace);
        ToscaObject toscaObject = objectRetriever.retrieveObject(id);
        // The scope depends on the fetched object's type, so the object must be retrieved before
        // the scope and the working copy can be built.
        ArtifactSchemaScope scope = getScope(toscaObject, handle);
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        new ToscaAssociationRetriever(client, artifactService, fieldProfile, listRetriever, workspace)
                .retrieveAssociations(toscaObject, objectRetriever, scope);
        return toArtifact(workingCopy, toscaObject, handle, listRetriever, setRetriever);
    }

    private String getUniqueId(ArtifactHandle handle) {
        return handle.getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID);
    }

    /**
     * The container is set on the working copy before conversion, so the converter works on a copy
     * that already holds it.
     */
    private Artifact toArtifact(ArtifactWorkingCopy workingCopy, ToscaObject toscaObject, ArtifactHandle handle,
            ToscaObjectListRetriever listRetriever, ToscaRequirementSetRetriever setRetriever) {
        setContainer(workingCopy, toscaObject, handle, listRetriever, setRetriever);
        return new ToscaArtifactConverter(repository, workingCopy, toscaObject, conversions.forEntity(workingCopy))
                .convert();
    }

    private ArtifactSchemaScope getScope(ToscaObject toscaObject, ArtifactHandle handle) {
        ArtifactSchemaScope scope = newArtifactSchemaScope();
        // The object's Tosca type is turned into a value with label so it can be stored as the
        // scope's TYPE attribute next to the workspace.
        ValueWithLabel type = new ToscaTypeRetriever().getVwlFromType(toscaObject.getType());
        scope.setAttribute(ToscaArtifactSchemaScope.WORKSPACE, getWorkspaceFromHandle(handle));
        scope.setAttribute(ToscaArtifactSchemaScope.TYPE, type);
        return scope;
    }

    private ValueWithLabel getWorkspaceFromHandle(ArtifactHandle handle) {
        return handle.getAttributeChecked(ToscaArtifactHandleSchema.WORKSPACE);
    }

    private void setContainer(ArtifactWorkingCopy workingCopy, ToscaObject toscaObject, ArtifactHandle handle,
            ToscaObjectListRetriever listRetriever, ToscaRequirementSetRetriever setRetriever) {
        // When the field profile does not ask for CONTAINER, no container lookup or REST search is
        // made and the attribute stays unset.
        if (fieldProfile.shouldRetrieve(ToscaFieldTemplates.CONTAINER)) {
            ToscaTypeEnum type = toscaObject.getType();
            ContainerLink container = getContainerLinkForType(toscaObject, type, handle, listRetriever, setRetriever);
            workingCopy.setAttribute(ToscaFieldTemplates.CONTAINER, container);
        }
    }

    /**
     * Picks the container by the container type of the object's type, and throws a
     * NullPointerException carrying the type in its message when that type has none. A requirement
     * set is returned as a handle link without a null check. An execution list becomes a handle
     * link when one is found. A parent folder becomes a handle link only when the object's own
     * type is in typeUsingArtifactHandleContainerLinks, and then the result can be null. Every
     * other case ends in the placeholder or the plain link below.
     */
    private @Nullable ContainerLink getContainerLinkForType(ToscaObject toscaObject, ToscaTypeEnum type, ArtifactHandle handle,
            ToscaObjectListRetriever listRetriever, ToscaRequirementSetRetriever setRetriever) {
        final ToscaTypeEnum containerType = Preconditions.checkNotNull(type.getContainerType(),
                "No container type associated with " + type);
        final ToscaObject containerObject;
        switch (containerType) {
        case REQUIREMENT_SET:
            ToscaObject containerObject1 = setRetriever.getRequirementSet(toscaObject);
            return createArtifactTargetContainerLink(containerObject1, getWorkspaceFromHandle(handle), containerType);
        case EXECUTION_LIST:
            containerObject = getExecutionList(toscaObject.getUniqueId(), listRetriever);
            if (containerObject != null) {
                return createArtifactTargetContainerLink(containerObject, getWorkspaceFromHandle(handle),
                        containerType);
            }
            break;
        case TEST_CASE_FOLDER:
        case EXECUTION_LIST_FOLDER:
        case TC_FOLDER:
            containerObject = getFolder(toscaObject, handle);
            if (containerObject != null && typeUsingArtifactHandleContainerLinks(toscaObject.getType())) {
                return createArtifactHandleContainLinkIfSupportedContainerType(containerObject,
                        getWorkspaceFromHandle(handle), containerType);
            }
            break;
        default:
            containerObject = null;
        }
        // Reached for the default case and when no execution list or parent folder was found; a
        // link with id "unknown" and summary "Unknown Container" is returned in place of null.
        if (containerObject == null) {
            LOGGER.warn("Unable to find container for {}", toscaObject.getName());
            return ContainerLink.newBuilder().id("unknown").summary("Unknown Container").create();
        }
        // Only folder cases reach this line with a found parent: the object's own type is not one
        // of those in typeUsingArtifactHandleContainerLinks, so a plain container link is built
        // from the object instead of an artifact handle link.
        return ToscaUtils.toContainerLink(Preconditions.checkNotNull(containerObject), ContainerLink.newBuilder(),
                containerType);
    }

    /**
     * True for exactly six types: test case folder, test case, execution list folder, execution
     * list, requirement set and TC folder.
     */
    private boolean typeUsingArtifactHandleContainerLinks(ToscaTypeEnum type) {
        return ToscaTypeEnum.TEST_CASE_FOLDER == type || ToscaTypeEnum.TEST_CASE == type
                || ToscaTypeEnum.EXECUTION_LIST_FOLDER == type || ToscaTypeEnum.EXECUTION_LIST == type
                || ToscaTypeEnum.REQUIREMENT_SET == type || ToscaTypeEnum.TC_FOLDER == type;
    }

    @VisibleForTesting
    static @Nullable ToscaObject getExecutionList(String id, ToscaObjectListRetriever listRetriever) {
        // The query "=>SUPERPART:ExecutionList" is run from the object's id, and the first entry
        // of the descending-revision result is taken; an empty result gives null.
        List<ToscaObject> executionList = listRetriever.searchAndReturnFullObjectsByDescendingRevision(id,
                "=>SUPERPART:ExecutionList");
        if (executionList.isEmpty()) {
            return null;
        }
        return executionList.get(0);
    }

    private @Nullable ToscaObject getFolder(ToscaObject toscaObject, ArtifactHandle handle) {
        final String nodePath = toscaObject.getAttributesAsMap().get("NodePath");
        final String name = toscaObject.getAttributesAsMap().get("Name");
        // Both the NodePath and Name attributes are needed to derive the parent path; if either is
        // missing the folder is null and the caller falls back to the placeholder link.
        if (nodePath != null && name != null) {
            try {
                String parentNodePath = getParentNodePath(nodePath, name);
                if (parentNodePath.isEmpty()) {
                    LOGGER.warn("No parent for item {}", nodePath);
                    return null;
                }
                ValueWithLabel workspace = getWorkspaceFromHandle(handle);
                // The parent path is escaped again before it is put into the node path query.
                final String parentNodePathWithEscapedSlashes = ToscaNodePath.withEscapedSlashes(parentNodePath);
                return getParentObject(parentNodePathWithEscapedSlashes, workspace);
            } catch (IndexOutOfBoundsException e) {
                LOGGER.warn("Error parsing parent node", e);
                return null;
            }
        }
        return null;
    }

    @VisibleForTesting
    static String getParentNodePath(String nodePath, String name) throws IndexOutOfBoundsException {
        final String escapedName = ToscaNodePath.withEscapedSlashes(name);
        if (nodePath.endsWith(escapedName)) {
            String slashPlusEscapedName = "/" + escapedName;
            int endIndex = nodePath.length() - slashPlusEscapedName.length();
            return nodePath.substring(0, endIndex);
        }
        return "";
    }

    private @Nullable ToscaObject getParentObject(String parentNodePath, ValueWithLabel workspace) {
        final String query = new ToscaQueryBuilder().withNodePath(parentNodePath);
        // A new list retriever is built for the workspace here, and the first match of the node
        // path query is taken as the parent; no match gives null.
        List<ToscaObject> objects = new ToscaObjectListRetriever(client, workspace.getId()).searchProject(query);
        return !objects.isEmpty() ? objects.get(0) : null;
    }

    private ContainerLink createArtifactTargetContainerLink(ToscaObject containerObject, ValueWithLabel workspace,
            ToscaTypeEnum containerType) {
        // The handle is built for this connector and repository, so the container link points at
        // an artifact that this connector can retrieve again by unique id and workspace.
        ArtifactHandleBuilder handleBuilder = ArtifactHandle.builder(artifactService.getConnector(), repository);
        return ToscaUtils.toArtifactHandleContainerLink(containerObject.getUniqueId(), ContainerLink.newBuilder(),
                handleBuilder, workspace, ToscaUtils.toSummary(containerObject, containerType));
    }

    private @Nullable ContainerLink createArtifactHandleContainLinkIfSupportedContainerType(ToscaObject containerObject,
            ValueWithLabel workspace, ToscaTypeEnum type) {
        // The folder type is worked out from what the container object can hold, and only
        // execution list, test case and TC folders get a link; any other folder type returns null.
        final ToscaTypeEnum containerObjectFolderType = new ToscaTypeRetriever().getFolderTypeBasedOnPossibleContent(containerObject);
        if (containerObjectFolderType != ToscaTypeEnum.EXECUTION_LIST_FOLDER
                && containerObjectFolderType != ToscaTypeEnum.TEST_CASE_FOLDER
                && containerObjectFolderType != ToscaTypeEnum.TC_FOLDER) {
            return null;
        }
        return createArtifactTargetContainerLink(containerObject, workspace, type);
    }

}
