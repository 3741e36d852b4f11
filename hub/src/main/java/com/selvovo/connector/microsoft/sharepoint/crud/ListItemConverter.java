/*
 * Builds the body of a SharePoint list item from the fields an artifact delta changed. Each
 * changed field is keyed by its identity, with an "Id" suffix for link and person fields. Its
 * value is converted through the supplied conversion either into a String-to-Object map (label,
 * link, web link and person component types) or into one scalar type. Otherwise the project field,
 * which holds the target list, is left out.
 */
package com.selvovo.connector.microsoft.sharepoint.crud;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ListItemConverter {

    /**
     * Target class for single values, by field type: booleans stay Boolean, a person becomes its
     * Long id and a link its Integer id, and any type not listed here is sent as a String.
     */
    private static final Map<Class<?>, Class<?>> FIELD_TYPE_TO_MODEL_TYPE = ImmutableMap.<Class<?>, Class<?>> builder()
            .put(Boolean.class, Boolean.class)
            .put(PersonHandle.class, Long.class)
            .put(ArtifactLink.class, Integer.class)
            .build();

    /**
     * Component types whose values are converted into a String-to-Object map rather than a scalar;
     * this test runs before the project test, so a matching field is written even if it is the
     * project field.
     */
    private static final Set<Class<?>> FIELD_COMPONENT_TYPE_TO_MODEL_TYPE = ImmutableSet.of(
            ValueWithLabel.class,
            ArtifactLink.class,
            WebLink.class,
            PersonHandle.class);

    private static final Set<Class<?>> FIELDS_WITH_IDS = ImmutableSet.of(ArtifactLink.class, PersonHandle.class);

    public static Map<String, Object> buildListItem(ArtifactDelta delta, ValueWithLabel spList,
            ToModelValueConversion conversion) {
        Map<String, Object> listItem = new HashMap<>();
        // The entity type is read from the list's ListItemEntityTypeFullName property and placed
        // under __metadata, so the body is typed for that list; this key is present even when no
        // field changed.
        listItem.put("__metadata",
                Collections.singletonMap("type", spList.getProperty("ListItemEntityTypeFullName")));
        for (Field<?> field : delta.getChangedFields()) {
            String propertyName = getPropertyName(field);
            Class<?> type = field.getType();
            Class<?> componentType = field.getComponentType();
            if (FIELD_COMPONENT_TYPE_TO_MODEL_TYPE.contains(componentType)) {
                listItem.put(propertyName, conversion.convertValueOf(field).toMapOf(String.class, Object.class));
            } else if (!isProjectField(field)) {
                // For example, a changed PersonHandle field with identity "Owner" is put as
                // "OwnerId" with a Long value, while any unlisted type, such as a text field,
                // falls back to String.
                Class<?> targetClass = FIELD_TYPE_TO_MODEL_TYPE.getOrDefault(type, String.class);
                listItem.put(propertyName, conversion.convertValueOf(field).to(targetClass));
            }
        }
        return listItem;
    }

    // Link and person fields are written through their "Id" property
    private static String getPropertyName(Field<?> field) {
        // Testing the component type as well gives the suffix to fields that hold several links or
        // persons, not only to single-valued ones.
        return (FIELDS_WITH_IDS.contains(field.getType()) || FIELDS_WITH_IDS.contains(field.getComponentType()))
                ? field.getIdentity() + "Id"
                : field.getIdentity();
    }

    private static boolean isProjectField(Field<?> field) {
        return ArtifactFields.PROJECT.equals(field.getFieldTemplate());
    }
}
