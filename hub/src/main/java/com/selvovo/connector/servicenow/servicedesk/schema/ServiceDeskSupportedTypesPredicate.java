/*
 * Accepts field metadata whose type the connector can map. The field must have a non-empty name
 * that is not on the exclusion list. Its type must be in the fixed supported set, or be
 * "reference" pointing at a linkable table or accepted by ServiceDeskReferenceFieldSupport.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;

import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskSupportedTypesPredicate implements Predicate<ServiceDeskFieldMetadata> {

    private static final Set<String> SUPPORTED_TYPES = ImmutableSet.of(
            // text
            "string",
            "string_full_utf8",
            "translated_text",

            // choice
            "choice",

            "integer",
            "boolean",
            "currency",
            "decimal",
            "float",
            "percent_complete",
            "price",
            "html",
            "translated_html",
            "glide_date_time",
            "glide_date",
            "due_date",
            "url",
            "workflow",
            "sys_class_name");

    /**
     * These names are rejected even when their type is supported. For example, "sys_mod_count" of
     * type "integer" fails.
     */
    private static final Set<String> UNSUPPORTED_FIELDS = ImmutableSet.of(
            "sys_mod_count", "wf_activity");

    private final Set<String> linkableTableNames;

    private final ServiceDeskReferenceFieldSupport referenceFieldSupport;

    public ServiceDeskSupportedTypesPredicate(Set<String> linkableTableNames, ServiceDeskReferenceFieldSupport referenceFieldSupport) {
        this.linkableTableNames = linkableTableNames;
        this.referenceFieldSupport = referenceFieldSupport;
    }

    /**
     * A null type fails both the set lookup and the "reference" comparison, so such metadata is
     * rejected.
     */
    @Override
    public boolean test(@Nullable ServiceDeskFieldMetadata metadata) {
        if (metadata == null) {
            return false;
        }
        return !isUnsupportedField(metadata)
                && hasName(metadata)
                && (isSupportedType(metadata) || isSupportedReferenceType(metadata));
    }

    private boolean hasName(ServiceDeskFieldMetadata metadata) {
        return !Strings.isNullOrEmpty(metadata.getName());
    }

    private boolean isSupportedType(ServiceDeskFieldMetadata metadata) {
        return SUPPORTED_TYPES.contains(metadata.getType());
    }

    /**
     * The cheap set lookup on linkable tables is evaluated first. referenceFieldSupport is
     * consulted only for "reference" fields whose target is not linkable.
     */
    private boolean isSupportedReferenceType(ServiceDeskFieldMetadata metadata) {
        String reference = metadata.getReference();
        return Objects.equals(metadata.getType(), "reference") &&
                (linkableTableNames.contains(reference) || referenceFieldSupport.isSupported(metadata));
    }

    private boolean isUnsupportedField(ServiceDeskFieldMetadata metadata) {
        return UNSUPPORTED_FIELDS.contains(metadata.getName());
    }
}
