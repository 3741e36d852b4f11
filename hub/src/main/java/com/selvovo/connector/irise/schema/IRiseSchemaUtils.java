/*
 * Holds the property keys that mark and describe custom fields, and the rule that turns a category
 * and attribute name into a field identity: a "$" prefix, the category, a dot, then the attribute
 * name. It also uses that rule to look fields up in a schema and collects attachment ids from an
 * artifact.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Attachment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Utils class for working with iRise schema
 */
public class IRiseSchemaUtils {

    /**
     * Also used to join the category and attribute name when building a field identity.
     */
    public static final char CATEGORY_NAME_SEPARATOR = '.';
    public static final FieldPropertyKey<String> FIELD_PROPERTY_ATTRIBUTE_NAME = FieldPropertyKey
            .stringProperty("com.selvovo.irise.customfield.attributename");
    public static final FieldPropertyKey<String> FIELD_PROPERTY_ATTRIBUTE_CATEGORY = FieldPropertyKey
            .stringProperty("com.selvovo.irise.customfield.category");
    /**
     * Its presence on a field is what IRisePredicates.isCustomField tests for.
     */
    public static final FieldPropertyKey<Boolean> FIELD_PROPERTY_IS_CUSTOM = FieldPropertyKey
            .booleanProperty("com.selvovo.irise.customfield");
    private static final String FIELD_IDENTITY_PREFIX = "$";

    public static String fieldNameToIdentity(@Nullable String categoryName, String attrName) {
        // For example, category "Details" and attribute "Priority" give "$Details.Priority", and a
        // null category gives "$.Priority".
        return fieldNameToIdentity((categoryName == null ? "" : categoryName) + CATEGORY_NAME_SEPARATOR + attrName);
    }

    static String fieldNameToIdentity(String name) {
        // Every identity built here starts with "$". Identities compared with metadata names must
        // use this same prefix.
        return FIELD_IDENTITY_PREFIX + name;
    }

    /**
     * @return the field. Null if field is not found
     */
    public static @Nullable Field<?> getFieldForCategoryAndName(Schema schema, @Nullable String categoryName,
            String attrName) {
        String identity = fieldNameToIdentity(categoryName, attrName);
        // Returns null when no field in the schema has this identity.
        return schema.getFieldByIdentity(identity);
    }

    public static List<String> getAttachmentIds(Artifact artifact) {
        Object attachmentsObject = artifact.getAttributeChecked(StandardFields.ATTACHMENTS);
        List<String> result = new ArrayList<>();

        // A value that is not a List, or elements that are not Attachment objects, are skipped, so
        // the result can be empty but is never null.
        if (attachmentsObject instanceof List<?>) {
            List<?> attachments = (List<?>) attachmentsObject;
            for (Object attachmentObject : attachments) {
                if (attachmentObject instanceof Attachment) {
                    Attachment attachment = (Attachment) attachmentObject;
                    // The order of the ids follows the order of the attachments in the list.
                    result.add(attachment.getAttributeChecked(IRiseAttachmentSchema.ATTACHMENT_ID));
                }
            }
        }
        return result;
    }

    private IRiseSchemaUtils() {
    }
}
