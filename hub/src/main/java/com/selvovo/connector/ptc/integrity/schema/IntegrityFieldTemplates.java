/*
 * Declares field templates, each pairing an Integrity field identifier with a display label and a
 * value type. They cover the item ID, a work item's document link, the containment relationships
 * between document items, and the name of a user-defined attachment field.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;

import java.util.List;

public class IntegrityFieldTemplates {
    // Common fields
    public static final FieldTemplate<Long> ID_TEMPLATE = FieldTemplate.newFieldTemplate("$item-id", "Item Id");

    // Document type fields.
    public static final FieldTemplate<ContainerLink> DOCUMENT = FieldTemplate.newFieldTemplate("Document ID",
            "Document ID");

    // Document type relationships.
    public static final FieldTemplate<List<ArtifactLink>> CONTAINS = FieldTemplate.newFieldTemplate("Contains",
            "Contains");
    /**
     * Contained By holds a single link to its container, while Contains holds a list.
     */
    public static final FieldTemplate<ArtifactLink> CONTAINED_BY = FieldTemplate.newFieldTemplate("Contained By",
            "Contained By");

    // User-defined attachment field
    public static final FieldTemplate<String> ATTACHMENT_FIELD_ID = FieldTemplate.newFieldTemplate(
            "attachment-field-id", "Attachment Field Name");

    private IntegrityFieldTemplates() {
    }
}
