/*
 * Base for ways of fetching Jama container items. Subclasses supply the root items of a project
 * and the children of a container, both narrowed to one item type id. The helpers here resolve a
 * container's id and do the type filtering.
 */
package com.selvovo.connector.jama.containment;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.schema.JamaFields;

import java.util.List;
import java.util.stream.Collectors;

public abstract class JamaHierarchyRetrieverStrategy {
    public abstract List<JamaItem> getRootItems(ValueWithLabel project, String typeId);

    public abstract List<JamaItem> getChildren(ContainerLink parent, String typeId);

    /**
     * Prefers the link's own id; otherwise it reads the ID attribute of the target handle, which
     * must then be non-null or checkNotNull throws.
     */
    protected String getId(ContainerLink containerLink) {
        if (containerLink.getId() != null) {
            return Preconditions.checkNotNull(containerLink.getId());
        } else {
            ArtifactHandle target = Preconditions.checkNotNull(containerLink.getTarget());
            return String.valueOf((Object) target.getAttributeChecked(JamaFields.ID));
        }
    }

    protected boolean isOfType(JamaItem item, String typeId) {
        // Compares as strings, so a typeId of "45" matches an item whose type id is 45.
        return typeId.equals(String.valueOf(item.getItemTypeId()));
    }

    protected List<JamaItem> selectItemsByType(List<JamaItem> allItems, String typeId) {
        return allItems.stream().
                filter(i -> isOfType(i, typeId)).
                collect(Collectors.toList());
    }
}
