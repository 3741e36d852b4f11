/*
 * Lists requirement folders as containers, one level at a time. With no parent the listing starts
 * at the workspace's requirement root id. With a parent, the parent's id is first fetched as a
 * requirement folder and then its child folders are queried. Each child becomes a ContainerLink
 * whose summary is its name and whose target is a handle built from context attributes plus the
 * folder's type and id.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaListRequirementContainerOperation extends ListContainerOperation {

    /**
     * Injected client used both for the parent check and for the paged folder query.
     */
    @Inject
    private RestClient client;

    @SuppressWarnings("null")
    @Override
    @Nullable
    protected List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
        Entity context = getContext();
        // A null parent means the top level is being listed.
        String id = parent == null ? getRootId(context) : validateAndGetParentId(parent);
        return buildContainerList(id);
    }

    private String getRootId(Entity context) {
        ValueWithLabel currentWorkspace = context.getAttributeChecked(HpNgaFields.WORKSPACE);
        // The root folder id is stored as a property of the workspace value, not as a separate
        // attribute.
        return currentWorkspace.getProperty("prop.requirement-root-id");
    }

    private String validateAndGetParentId(ContainerLink parent) {
        // The parent link must carry a target, and that target's id attribute is the folder id on
        // the server.
        String id = Preconditions.checkNotNull(parent.getTarget()).getAttributeChecked(HpNgaFieldTemplates.ID);

        // Check the validity of the requested parent by fetching it as a requirement folder
        checkInvalidParent(id);
        return id;
    }

    @SuppressWarnings("null")
    private void checkInvalidParent(String id) {
        String baseUrl = HpNgaUrlBuilder
                .buildEntityCollectionUrl(HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_FOLDER.getId()) + "/" + id;
        HpNgaQueryUrlBuilder builder = new HpNgaQueryUrlBuilder(baseUrl);
        // The fetched entity is not used; the request serves only as the validity check and runs
        // before any child query.
        client.doGet(builder.toUrl(), HpNgaEntity.class);
    }

    @SuppressWarnings("null")
    private List<ContainerLink> buildContainerList(String id) {
        String baseUrl = HpNgaUrlBuilder
                .buildEntityCollectionUrl(HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_FOLDER.getId());
        // The children are filtered by a nested parent query on the given id, with name and id
        // selected.
        String url = new HpNgaQueryUrlBuilder(baseUrl).select("name", "id").addNestedQuery(
                "parent", id).toUrl();
        HpNgaPaginationStrategy folderStrategy = new HpNgaPaginationStrategy(url);

        // Each page is reduced to its entity list by the given function.
        List<HpNgaEntity> entityList = client.doGetPaged(folderStrategy.getPath(), HpNgaEntityCollection.class,
                folderStrategy, (Function<HpNgaEntityCollection, List>) HpNgaEntityCollection::getEntities);
        return entityList.stream().map(entity -> buildContainerLink(entity)).collect(Collectors.toList());
    }

    private ContainerLink buildContainerLink(HpNgaEntity entity) {
        // Each folder must have a name, because it becomes the link summary.
        return newContainerLinkBuilder().summary(Preconditions.checkNotNull(entity.getName())).target(buildHandle(entity)).create();
    }

    @SuppressWarnings("null")
    private ArtifactHandle buildHandle(HpNgaEntity entity) {
        ArtifactHandleBuilder handleBuilder = newHandleBuilder();
        Entity context = getContext();

        ValueWithLabel sharedSpace = context.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE);
        // The context's project value is stored on the handle as the original workspace.
        ValueWithLabel workspace = context.getAttributeChecked(ArtifactFields.PROJECT);
        ValueWithLabel type = HpNgaEntityType.HpNgaSupportedEntityType
                .fromIdChecked(Preconditions.checkNotNull(entity.getType())).toValueWithLabel();

        handleBuilder.setAttribute(HpNgaFieldTemplates.SHARED_SPACE, sharedSpace);
        handleBuilder.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE, workspace);
        handleBuilder.setAttribute(ArtifactFields.TYPE, type);
        handleBuilder.setAttribute(HpNgaFieldTemplates.ID, entity.getId());

        return handleBuilder.create();
    }

}
