/*
 * Registers which options operation serves each field, for each scope the framework asks about.
 * The schema, artifact and search scopes all get the common set of operations. Only the artifact
 * scope also binds custom dropdowns, since finding them reads that artifact's own schema. The
 * person search scope binds only the board list.
 */
package com.selvovo.connector.leankit.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.leankit.schema.LeanKitFieldProperties;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;
import com.selvovo.connector.leankit.schema.LeanKitFields;

public class LeanKitListOptionsBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
        bindCustomDropdownFields(artifact, binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(PersonSearchScope personSearchScope,
            ListFieldOptionsOperationBinder binder) {
        // In person search only the board field gets an options operation from this class.
        binder.bind(LeanKitListBoardOptions.class, LeanKitFieldTemplates.BOARD);
    }

    /**
     * Every operation here except the board list can read the board attribute from the context;
     * the type operation does so in only one mode. Status is served by lane options and priority
     * by the board's priority list.
     */
    private void bindCommonFields(ListFieldOptionsOperationBinder binder) {
        binder.bind(LeanKitListBoardOptions.class, LeanKitFieldTemplates.BOARD);
        binder.bind(LeanKitListTypeOptions.class, LeanKitFieldTemplates.TYPE);
        binder.bind(LeanKitListCardTypeOptions.class, LeanKitFieldTemplates.CARD_TYPE);
        binder.bind(LeanKitListPriorityOptions.class, ArtifactFields.PRIORITY);
        binder.bind(LeanKitListLaneOptions.class, ArtifactFields.STATUS);
        binder.bind(LeanKitListTags.class, LeanKitFields.TAGS);
        binder.bind(LeanKitListPlanningSeriesOptions.class, LeanKitFields.PLANNING_SERIES);
        binder.bind(LeanKitListTopLevelPlanningIncrementsOptions.class,
                LeanKitFields.TOP_LEVEL_PLANNING_INCREMENTS);
        binder.bind(LeanKitListSubLevelPlanningIncrementsOptions.class, LeanKitFields.SUB_LEVEL_PLANNING_INCREMENTS);
    }

    private void bindCustomDropdownFields(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        // A field is bound only when it is a custom field that has options. Each such field gets
        // its own binding to the same dropdown operation, which then matches the field by its
        // identity.
        FieldIterable.from(artifact.getSchema().getFields()).filter(LeanKitFieldProperties.isCustomField())
                .filter(FieldPredicates.hasOptions())
                .forEach(field -> binder.bind(LeanKitListDropdownOptions.class, field));
    }

}
