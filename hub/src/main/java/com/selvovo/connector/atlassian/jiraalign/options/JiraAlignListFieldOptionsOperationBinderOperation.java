/*
 * Registers which option-listing class serves each field, depending on where the request comes
 * from: a schema scope, an artifact handle, a search definition or a full artifact. The first
 * three contexts bind only the type field. A full artifact gets three groups of bindings. Standard
 * lists cover products, programs and releases. Scoped lists depend on another selection, such as a
 * team, sprint, program increment or developmental step. Static lists cover type, state and the
 * per-item-type fields.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignCapabilityCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignDefectCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignEpicCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFeatureArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFeatureCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldTemplates;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFields;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignThemeCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.search.JiraAlignListSearchTypesOperation;
import com.selvovo.connector.atlassian.jiraalign.search.JiraAlignProgramSearchDefinition;

public class JiraAlignListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        // A schema scope binds only the TYPE field, to the same class that the handle, default
        // search and artifact paths use.
        binder.bind(JiraAlignListTypeOptions.class, ArtifactFields.TYPE);
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
        // An artifact handle likewise exposes only TYPE options.
        binder.bind(JiraAlignListTypeOptions.class, ArtifactFields.TYPE);
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        // The two program search types, tuned for small and large result sets, bind
        // JiraAlignListSearchTypeOptions to the program search's own SEARCH_TYPE field. Every
        // other search type falls back to the artifact TYPE options.
        if (searchDefinition.getSearchType().equals(JiraAlignListSearchTypesOperation.PROGRAM_SEARCH_SMALL_SET_OPTIMIZED)
                || searchDefinition.getSearchType()
                        .equals(JiraAlignListSearchTypesOperation.PROGRAM_SEARCH_LARGE_SET_OPTIMIZED)) {
            // bind the Program search specific types as Type options
            binder.bind(JiraAlignListSearchTypeOptions.class, JiraAlignProgramSearchDefinition.SEARCH_TYPE);
        } else {
            // bind Artifact search types as type options
            binder.bind(JiraAlignListTypeOptions.class, ArtifactFields.TYPE);
        }
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        // A full artifact receives all three groups, and each group helper only calls binder.bind
        // for its own fields.
        bindStandardListOptions(binder);
        bindScopedListOptions(binder);
        bindStaticListOptions(binder);
    }

    private void bindStandardListOptions(ListFieldOptionsOperationBinder binder) {
        // One JiraAlignListOptions class serves these four fields, so a change to it affects
        // product, program, release vehicle and independent release lists together.
        binder.bind(JiraAlignListOptions.class, JiraAlignFields.PRODUCT);
        binder.bind(JiraAlignListOptions.class, JiraAlignFieldTemplates.PROGRAM);
        binder.bind(JiraAlignListOptions.class, JiraAlignFieldTemplates.RELEASE_VEHICLES);
        binder.bind(JiraAlignListOptions.class, JiraAlignFieldTemplates.INDEPENDENT_RELEASES);
    }

    private void bindScopedListOptions(ListFieldOptionsOperationBinder binder) {
        // These classes list values scoped to other selections.
        // JiraAlignListProgramIncrementOptions serves both the theme RELEASES field and the
        // RELEASE field.
        binder.bind(JiraAlignListTeamOptions.class, JiraAlignFields.TEAM);
        binder.bind(JiraAlignListSprintOptions.class, JiraAlignFieldTemplates.SPRINT);
        binder.bind(JiraAlignListProgramIncrementOptions.class, JiraAlignThemeCreationSchema.RELEASES);
        binder.bind(JiraAlignListProgramIncrementOptions.class, JiraAlignFields.RELEASE);
        // Developmental-step bindings sit in the scoped group because their options depend on the
        // chosen program.
        listDevelopmentalStepOptions(binder);
    }

    private void bindStaticListOptions(ListFieldOptionsOperationBinder binder) {
        // TYPE is bound here as well, so a full artifact gets the same type options as the other
        // contexts.
        binder.bind(JiraAlignListTypeOptions.class, ArtifactFields.TYPE);
        listStateOptions(binder);
        listEpicFieldOptions(binder);
        listCapabilityFieldOptions(binder);
        listFeatureFieldOptions(binder);
        listStoryFieldOptions(binder);
        listDefectFieldOptions(binder);
        listTaskFieldOptions(binder);
    }

    private void listStateOptions(ListFieldOptionsOperationBinder binder) {
        // STATUS receives four separate bindings, just as DEVELOPMENTAL_STEP receives five in
        // listDevelopmentalStepOptions.
        binder.bind(JiraAlignListStateForStoryFeatureOptions.class, ArtifactFields.STATUS);
        binder.bind(JiraAlignListStateForEpicCapabilityOptions.class, ArtifactFields.STATUS);
        binder.bind(JiraAlignListStateForThemeTaskOptions.class, ArtifactFields.STATUS);
        binder.bind(JiraAlignListStateForDefectOptions.class, ArtifactFields.STATUS);
    }

    private void listDevelopmentalStepOptions(ListFieldOptionsOperationBinder binder) {
        // All five subclasses are bound to one template. Each carries a different
        // @ConditionalOperation type check, and they differ only in the level id passed to the
        // process-flow query.
        binder.bind(JiraAlignListDevelopmentalStepForCapabilityOptions.class,
            JiraAlignFieldTemplates.DEVELOPMENTAL_STEP);
        binder.bind(JiraAlignListDevelopmentalStepForEpicOptions.class, JiraAlignFieldTemplates.DEVELOPMENTAL_STEP);
        binder.bind(JiraAlignListDevelopmentalStepForFeatureOptions.class, JiraAlignFieldTemplates.DEVELOPMENTAL_STEP);
        binder.bind(JiraAlignListDevelopmentalStepForStoryOptions.class, JiraAlignFieldTemplates.DEVELOPMENTAL_STEP);
        binder.bind(JiraAlignListDevelopmentalStepForThemeOptions.class, JiraAlignFieldTemplates.DEVELOPMENTAL_STEP);
    }

    private void listEpicFieldOptions(ListFieldOptionsOperationBinder binder) {
        // One type-options class is shared by the epic, capability and feature type fields.
        binder.bind(JiraAlignListTypeForFeatureEpicCapabilityOptions.class, JiraAlignEpicCreationSchema.EPIC_TYPE);
    }

    private void listCapabilityFieldOptions(ListFieldOptionsOperationBinder binder) {
        binder.bind(JiraAlignListTypeForFeatureEpicCapabilityOptions.class,
            JiraAlignCapabilityCreationSchema.CAPABILITY_TYPE);
    }

    private void listFeatureFieldOptions(ListFieldOptionsOperationBinder binder) {
        binder.bind(JiraAlignListTypeForFeatureEpicCapabilityOptions.class, JiraAlignFeatureCreationSchema.FEATURE_TYPE);
        // Feature and defect priorities are bound to two different classes,
        // JiraAlignListPriorityForFeatureOptions and JiraAlignListPriorityForDefectOptions.
        binder.bind(JiraAlignListPriorityForFeatureOptions.class, JiraAlignFeatureCreationSchema.PRIORITY);
        binder.bind(JiraAlignListTShirtOptions.class, JiraAlignFeatureArtifactSchema.T_SHIRT);
    }

    private void listStoryFieldOptions(ListFieldOptionsOperationBinder binder) {
        // The story group binds only the AUTOMATION template, to the fixed four-choice list.
        binder.bind(JiraAlignListAutomationOptions.class, JiraAlignFieldTemplates.AUTOMATION);
    }

    private void listDefectFieldOptions(ListFieldOptionsOperationBinder binder) {
        // Of the defect fields, CATEGORY is bound through a field template, while the other four
        // come from JiraAlignDefectCreationSchema. Frequency and Kanban status are bound to fixed
        // lists.
        binder.bind(JiraAlignListPriorityForDefectOptions.class, JiraAlignDefectCreationSchema.PRIORITY);
        binder.bind(JiraAlignListSeverityOptions.class, JiraAlignDefectCreationSchema.SEVERITY);
        binder.bind(JiraAlignListCategoryOptions.class, JiraAlignFieldTemplates.CATEGORY);
        binder.bind(JiraAlignListFrequencyOptions.class, JiraAlignDefectCreationSchema.FREQUENCY);
        binder.bind(JiraAlignListKanbanStatusOptions.class, JiraAlignDefectCreationSchema.KANBAN_STATUS);
    }

    private void listTaskFieldOptions(ListFieldOptionsOperationBinder binder) {
        // Task types get their own class, separate from the shared feature, epic and capability
        // type options.
        binder.bind(JiraAlignListTypeForTaskOptions.class, JiraAlignFieldTemplates.TASK_TYPE);
    }
}
