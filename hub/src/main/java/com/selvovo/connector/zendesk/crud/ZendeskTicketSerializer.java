/*
 * Turns the changed fields of an ArtifactDelta into the map sent as a ticket update. The
 * constructor captures the delta's full artifact and its changed fields. build then routes each
 * changed field to one JSON shape: the comment becomes a body object, custom fields are collected
 * into a custom_fields list, and person fields become user ids. The ticket type is keyed by its
 * lowercased label, and other handled fields become strings. Unchanged fields are never sent.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.model.ZendeskTicketField;
import com.selvovo.connector.zendesk.schema.ZendeskFieldTemplates;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZendeskTicketSerializer {
    /**
     * The full artifact, not just the changes, is kept so isAssignableSingleSelectNull can read a
     * field's current value.
     */
    private final Entity artifact;
    /**
     * Only the changed fields; build iterates these and nothing else.
     */
    private final Iterable<Field<?>> fields;
    private final ToModelValueConversion conversion;

    public ZendeskTicketSerializer(ArtifactDelta delta, ToModelValueConversion conversion) {
        Preconditions.checkNotNull(delta);
        this.artifact = delta.toArtifact();
        this.fields = delta.getChangedFields();
        this.conversion = conversion;
    }

    public Map<String, Object> build() {
        final Map<String, Object> fieldMap = new HashMap<String, Object>();
        final List<Map<String, Object>> customFields = new ArrayList<Map<String, Object>>();

        // The branches are tested in order and the first match wins. A field matching none of
        // them, for example the artifact type or an empty single-select, is left out of the map.
        for (Field<?> field : fields) {
            // A field with identity "comment" is sent as {"body": text} under the same key instead
            // of as a plain string.
            if (field.getIdentity().equals("comment")) {
                fieldMap.put(field.getIdentity(), createDescriptionMapping(field));
            } else if (field.hasProperty(ZendeskTicketField.PROPERTY_CUSTOM_FIELD)) {
                customFields.add(createCustomFieldMapping(field));
            } else if (shouldConvertToLong(field)) {
                // A single person field is sent as one user id of type Long.
                fieldMap.put(field.getIdentity(), conversion.convertValueOf(field).to(Long.class));
            } else if (PersonHandle.class.equals(field.getComponentType())) {
                // person lists are sent as a list of user ids
                fieldMap.put(field.getIdentity(), conversion.convertValueOf(field).toListOf(Long.class));
            } else if (field.getIdentity().equals(ZendeskFieldTemplates.TICKET_TYPE.getIdentity())) {
                // The key is the field's label in lowercase, not its identity; the US locale keeps
                // the lowercasing independent of the default locale.
                fieldMap.put(field.getLabel().toLowerCase(Locale.US),
                        conversion.convertValueOf(field).to(String.class));
            } else if (isHandledField(field)) {
                fieldMap.put(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
            }
        }
        // custom_fields is always present, as an empty list when no custom field changed.
        fieldMap.put("custom_fields", customFields);
        return fieldMap;
    }

    /**
     * Each custom field becomes {"id": identity, "value": text}, with the value converted to
     * String.
     */
    private Map<String, Object> createCustomFieldMapping(Field<?> field) {
        final Map<String, Object> customField = new HashMap<String, Object>();
        customField.put("id", field.getIdentity());
        customField.put("value", conversion.convertValueOf(field).to(String.class));
        return customField;
    }

    private Map<String, Object> createDescriptionMapping(Field<?> field) {
        final Map<String, Object> commentMap = new HashMap<String, Object>();
        commentMap.put("body", conversion.convertValueOf(field).to(String.class));
        return commentMap;
    }

    /**
     * Compares the field's own type, so only a single PersonHandle matches; lists of persons reach
     * the component-type branch instead. It is protected so subclasses can widen the rule.
     */
    protected boolean shouldConvertToLong(Field<?> field) {
        return field.getType().equals(PersonHandle.class);
    }

    private boolean isHandledField(Field<?> field) {
        return !isFieldArtifactType(field) && !isFieldComment(field) && !isAssignableSingleSelectNull(field);
    }

    /**
     * Matches fields whose type can hold a ValueWithLabel and whose current value is null, so
     * clearing such a field sends nothing for it.
     */
    private boolean isAssignableSingleSelectNull(Field<?> field) {
        return field.getType().isAssignableFrom(ValueWithLabel.class) && artifact.getAttribute(field) == null;
    }

    private boolean isFieldComment(Field<?> field) {
        return field.equals(ZendeskFields.COMMENTS);
    }

    private boolean isFieldArtifactType(Field<?> field) {
        return ArtifactFields.TYPE.equals(field.getFieldTemplate());
    }
}
