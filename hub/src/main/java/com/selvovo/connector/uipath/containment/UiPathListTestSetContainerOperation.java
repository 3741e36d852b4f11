/*
 * Lists the test sets of the current project as container links. The REST client fetches the
 * TestSets collection page by page with UiPathPaginationStrategy and unwraps each page through
 * UiPathData::getData. Each item becomes a link whose summary is its name and whose target handle
 * carries the test-set type, the item id and the project from the context.
 */
package com.selvovo.connector.uipath.containment;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.options.UiPathTypes;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class UiPathListTestSetContainerOperation extends ListContainerOperation {

    @Inject
    private RestClient client; // Set by CDI

    @Override
    protected @Nullable List<ContainerLink> listContainers(@NonNull Field<?> field, @Nullable ContainerLink parent) {
        // The field and parent arguments are not used. The {#projectId} placeholder in the path
        // selects the project, and top=100 limits each page to 100 items.
        final List<UiPathItem> items = client.doGetPaged(
            "/{#projectId}/TestSets?top=100",
            UiPathData.UiPathItems.class,
            new UiPathPaginationStrategy(),
            UiPathData::getData);

        return items.stream()
            .map(this::toContainerLink)
            .collect(Collectors.toList());
    }

    private ContainerLink toContainerLink(UiPathItem item) {
        return newContainerLinkBuilder()
            .summary(Strings.nullToEmpty(item.getName()))
            .target(buildHandle(item))
            .create();
    }

    private ArtifactHandle buildHandle(UiPathItem item) {
        return newHandleBuilder()
            .setAttribute(ArtifactFields.TYPE, UiPathTypes.TEST_SET.toValueWithLabel())
            .setAttribute(UiPathArtifactHandleSchema.ID, item.getId())
            .setAttribute(ArtifactFields.PROJECT, getContext().getAttributeChecked(ArtifactFields.PROJECT))
            .create();
    }
}
