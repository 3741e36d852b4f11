/*
 * A Guava predicate that decides which server-described fields the connector keeps;
 * HpNgaSchemaFetcher filters fetched metadata with it. A field passes only if it meets all of
 * these: it is non-null, its type is in the supported set, and its name is not ignored. It also
 * needs no target of an unsupported reference type. If it is a requirement link, the repository
 * state must report requirements as supported. The state provider is the only instance state and
 * is consulted only for those link fields.
 */
package com.selvovo.connector.hp.nga.schema;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaFieldTypeData;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;

import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaSupportedFieldPredicate implements Predicate<HpNgaSchemaField> {
    private static final Set<String> SUPPORTED_FIELDS_BY_TYPE = ImmutableSet.of("boolean", "string", "integer", "date",
            "date_time", "memo", "long", "reference");
    private static final Set<String> IGNORED_FIELDS = ImmutableSet.of("issue", "last_modified_by", "modified_by",
            "notification_settings", "priority_group_assets", "requirement_feature", "run_step", "run_steps",
            "data_set", "test_data_table", "test_version", "test_versions", "cycle_time", "has_children",
            "has_comments", "wi_coverage");
    private static final Set<String> UNSUPPORTED_REFERENCE_FIELD_TARGET_TYPES = ImmutableSet.of("data_visibility");
    private static final Set<String> LINK_TO_REQUIREMENT_FIELDS = ImmutableSet.of("covered_requirement", "requirements");
    private final RepositoryStateProvider provider;

    public HpNgaSupportedFieldPredicate(RepositoryStateProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean apply(@Nullable HpNgaSchemaField field) {
        if (field == null) {
            return false;
        }

        // Field types are matched case-sensitively, unlike reference target types, which are
        // lowercased first.
        if (!SUPPORTED_FIELDS_BY_TYPE.contains(field.getFieldType())) {
            return false;
        }
        final String fieldId = field.getName();
        if (IGNORED_FIELDS.contains(fieldId)) {
            return false;
        }
        if (isUnsupportedReferenceField(field)) {
            return false;
        }

        if (unsupportedRequirementsLinkField(fieldId)) {
            return false;
        }
        return true;
    }

    private boolean isUnsupportedReferenceField(HpNgaSchemaField field) {
        // Target types that are null are skipped. Any remaining type that matches after
        // lowercasing under Locale.ROOT rejects the field; a target typed DATA_VISIBILITY, for
        // example, does.
        return field.getTargets()
                .stream()
                .map(HpNgaSchemaFieldTypeData.HpNgaSchemaFieldTarget::getType)
                .filter(Objects::nonNull)
                .filter(this::isUnsupportedReferenceFieldTargetType)
                .findAny()
                .isPresent();
    }

    private boolean isUnsupportedReferenceFieldTargetType(String targetType) {
        return UNSUPPORTED_REFERENCE_FIELD_TARGET_TYPES.contains(targetType.toLowerCase(Locale.ROOT));
    }

    private boolean unsupportedRequirementsLinkField(String fieldId) {
        // For names other than covered_requirement and requirements, the && short-circuits and the
        // provider is never consulted.
        return LINK_TO_REQUIREMENT_FIELDS.contains(fieldId)
                && !HpNgaRepositoryStateRetriever.areRequirementsSupported(provider);
    }
}
