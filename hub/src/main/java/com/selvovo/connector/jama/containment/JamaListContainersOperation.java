/*
 * Lists the Jama items that a Component, Set or requirement-parent field may point to.
 * listContainers takes the container type id from the field's properties. When no parent is given,
 * it falls back to the Set or Component already on the context entity. It then fetches either the
 * project's root items or the parent's children through a retriever strategy, keeping only items
 * of that type. For Set fields it also drops sets whose child item type differs from the context's
 * type, except for text and section items.
 */
package com.selvovo.connector.jama.containment;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.JamaConstants;
import com.selvovo.connector.jama.convert.JamaItemToContainerLinkConverter;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class JamaListContainersOperation extends ListContainerOperation {

    public static class JamaRestListContainersOperation extends JamaListContainersOperation {

        @Inject
        private RestClient client;

        @Override
        protected JamaHierarchyRetrieverStrategy getHierarchyRetrieverStrategy() {
            // Builds a new strategy on each call, wrapping the injected client.
            return new JamaRestHierarchyRetrieverStrategy(client);
        }
    }

    @Override
    @Nullable
    protected List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
        String typeId = getIdOfExpectedContainerType(field);
        ContainerLink adjustedParent = getParentAcrossFields(field, parent);
        // A requirement parent needs a Set or an explicit parent above it; without one, an empty
        // list is returned instead of the project's root items.
        if (adjustedParent == null && isParentField(field)) {
            return ImmutableList.of();
        }
        List<JamaItem> containers;
        // With no parent at all, for example a Component field or a Set field with no Component
        // chosen, the root items of the context's project are listed.
        if (adjustedParent == null) {
            ValueWithLabel project = getContext().getAttributeChecked(ArtifactFields.PROJECT);
            containers = getHierarchyRetrieverStrategy().getRootItems(project, typeId);
        } else {
            containers = getHierarchyRetrieverStrategy().getChildren(adjustedParent, typeId);
        }
        return convertToContainerLinks(field, containers);
    }

    private boolean isParentField(Field<?> field) {
        return JamaFieldTemplates.REQUIREMENT_PARENT.equals(field.getFieldTemplate());
    }

    private List<ContainerLink> convertToContainerLinks(Field<?> field, List<JamaItem> containers) {
        Stream<JamaItem> stream = containers.stream();
        if (isSetField(field)) {
            if (itemNeedsTypedSet(getContext().<ValueWithLabel> getAttributeChecked(ArtifactFields.TYPE))) {
                stream = stream.filter(this::isValidInCurrentScope);
            }
        }
        return stream.
                map(this::createContainerLink).
                collect(Collectors.toList());
    }

    private String getIdOfExpectedContainerType(Field<?> field) {
        return field.getPropertyChecked(JamaConstants.CONTAINER_TYPE_ID);
    }

    @Nullable
    private ContainerLink getParentAcrossFields(Field<?> field, @Nullable ContainerLink parent) {
        if (parent != null) {
            return parent;
        } else if (isParentField(field)) {
            return getContext().getAttribute(JamaFieldTemplates.SET);
        } else if (isSetField(field)) {
            return getContext().getAttribute(JamaFieldTemplates.COMPONENT);
        } else {
            return null;
        }
    }

    private boolean isSetField(Field<?> field) {
        return JamaFieldTemplates.SET.equals(field.getFieldTemplate());
    }

    /**
     * Determine if the given typed entity would be nested in a given Jama set.
     * <p>
     * Jama makes the distinction between a set which has a specific set of allowed content and a set which
     * does not. So for example we need to be careful choosing a Jama 'set' such as
     * "Use Cases" for an 'artifact' which is not a UseCase.
     * <p>
     * Exceptions to this are Sections and Text items. For these, any set is allowed.
     */
    @VisibleForTesting
    boolean itemNeedsTypedSet(ValueWithLabel type) {
        // A Category of "text" or "Text" skips the filter, but only the exact "SECTION" does; a
        // type with no Category property always needs a typed set.
        String typeCategoryName = type.hasProperty("Category") ? type.getProperty("Category") : null;
        return typeCategoryName == null || !("Text".equalsIgnoreCase(typeCategoryName) || "SECTION".equals(typeCategoryName));
    }

    private boolean isValidInCurrentScope(JamaItem set) {
        // The type id string must parse as a long or parseLong throws NumberFormatException; a set
        // whose child item type is null never matches.
        Long typeId = Long.parseLong(getContext().<ValueWithLabel> getAttributeChecked(ArtifactFields.TYPE).getId());
        return typeId.equals(set.getChildItemTypeId());
    }

    protected abstract JamaHierarchyRetrieverStrategy getHierarchyRetrieverStrategy();

    private ContainerLink createContainerLink(JamaItem item) {
        return JamaItemToContainerLinkConverter.createContainerLink(newHandleBuilder(), item);
    }
}
