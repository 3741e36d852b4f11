/*
 * Registers which options operation serves each list field, per scope. For the schema scope it
 * registers the type, process and legacy project fields. For a full artifact it registers fixed
 * fields and then routes every option-bearing field by its custom-field flag. Search definitions
 * bind both current and legacy search fields, and handles and partial artifacts bind only the type
 * field.
 */
package com.selvovo.connector.taucraft.targetprocess.options;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessLegacySearchDefinition;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessSearchFields;

import java.util.Set;

public class TargetprocessListFieldOptionsBinder
        extends ListArtifactFieldOptionsOperationBinderOperation {

    /**
     * Identities excluded from the generic value-with-label binding in the artifact scope, so that
     * operation is never bound to them there.
     */
    private static final Set<String> NONSTANDARD_VWL_LIST_OPERATIONS = ImmutableSet.of("EntityType",
            "EntityState",
            "SourceType",
            "Release");

    /**
     * Schema-scope bindings cover only the type, process and legacy project template fields.
     */
    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        binder.bind(TargetprocessListTypesOperation.class, ArtifactFields.TYPE);
        binder.bind(TargetprocessListValueWithLabelOptionsOperation.class,
                TargetprocessFieldTemplates.PROCESS);
        binder.bind(TargetprocessLegacyListProjectOptionsOperation.class,
                TargetprocessFieldTemplates.LEGACY_PROJECT_TEMPLATE);
    }

    /**
     * The fixed bindings come first. The two streams below then add bindings for fields discovered
     * on the artifact itself.
     */
    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        binder.bind(TargetprocessListTypesOperation.class, ArtifactFields.TYPE);
        binder.bind(TargetprocessListStatusOperation.class, ArtifactFields.STATUS);
        binder.bind(TargetprocessListSourceTypesOperation.class, TargetprocessFields.SOURCE_TYPE);
        binder.bind(TargetprocessListReleasesOperation.class, TargetprocessFieldTemplates.RELEASE);

        // Non-custom option fields get the generic operation. A field is skipped when its custom
        // flag is Boolean.TRUE or its identity is in the excluded set. A missing flag counts as
        // non-custom.
        FieldIterable.from(artifact).stream()
            .filter(f -> f.hasOptions())
            .filter(f -> !Boolean.TRUE.equals(f.getProperty(TargetprocessConstants.CUSTOM_FIELD)))
            .filter(f -> !NONSTANDARD_VWL_LIST_OPERATIONS.contains(f.getIdentity()))
            .forEach(f -> binder.bind(TargetprocessListValueWithLabelOptionsOperation.class, f));

        // Only fields flagged exactly Boolean.TRUE get the custom-field operation. This filter is
        // the complement of the one above, so a field enters at most one of the two streams, and
        // excluded non-custom identities enter neither.
        FieldIterable.from(artifact).stream()
            .filter(f -> f.hasOptions())
            .filter(f -> Boolean.TRUE.equals(f.getProperty(TargetprocessConstants.CUSTOM_FIELD)))
            .forEach(f -> binder.bind(TargetprocessListCustomFieldOptionsOperation.class, f));
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
        binder.bind(TargetprocessListTypesOperation.class, TargetprocessFields.TYPE);
    }

    /**
     * Binds both the current search fields and their legacy counterparts. Legacy project and team
     * fields use the legacy paged operations, and both release fields use the project-filtered
     * release operation.
     */
    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        binder.bind(TargetprocessListTypesOperation.class, TargetprocessSearchFields.SEARCH_TYPE);
        binder.bind(TargetprocessListValueWithLabelOptionsOperation.class, TargetprocessSearchFields.SEARCH_PROJECT);
        binder.bind(TargetprocessListReleasesOperation.class, TargetprocessSearchFields.SEARCH_RELEASE);
        binder.bind(TargetprocessListValueWithLabelOptionsOperation.class, TargetprocessSearchFields.SEARCH_TEAM);
        binder.bind(TargetprocessListValueWithLabelOptionsOperation.class, TargetprocessSearchFields.SEARCH_PROCESS);

        binder.bind(TargetprocessLegacyListProjectOptionsOperation.class,
                TargetprocessLegacySearchDefinition.SEARCH_PROJECT);
        binder.bind(TargetprocessLegacyListTeamsOperation.class,
                TargetprocessLegacySearchDefinition.SEARCH_TEAM);
        binder.bind(TargetprocessListReleasesOperation.class,
                TargetprocessLegacySearchDefinition.SEARCH_RELEASE);
    }

    @Override
    protected void bindListFieldOptionsOperations(PartialArtifact artifact, ListFieldOptionsOperationBinder binder) {
        binder.bind(TargetprocessListTypesOperation.class, TargetprocessFields.TYPE);
    }
}
