/*
 * Chooses which option listing operation is bound to which field in each kind of context: schema
 * scope, artifact, search definition, artifact handle, person, person handle, person search scope
 * and test step. Every override first calls bindCommonFields, so all contexts share the same four
 * bindings, and some then add their own. For an artifact, each ValueWithLabel field passes through
 * a fixed chain of checks where continue stops at the first hit, so changing the order of the
 * checks changes which operation a field gets. Search definitions bind five fixed search
 * attributes, while test steps bind the step type, list node fields and the run step status field.
 */
package com.selvovo.connector.hp.nga.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaTestStepSchema;
import com.selvovo.connector.hp.nga.search.HpNgaSearchDefinitionFields;

import java.util.Optional;

/**
 * Chooses an option listing operation for each field; the first matching rule for a field wins.
 */
public class HpNgaListFieldOptionsBinder extends ListArtifactFieldOptionsOperationBinderOperation {

    /**
     * A schema scope gets only the common bindings, and no per-field rules run here.
     */
    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
        // Only fields whose values are ValueWithLabel get field-specific bindings.
        Iterable<Field<?>> fields = FieldIterable.from(artifact.getSchema().getFields())
                .filter(FieldPredicates.ofType(ValueWithLabel.class))
                .toList();
        for (Field<?> field : fields) {
            // Sprint, milestone and phase are matched ignoring case, but product_areas must match
            // exactly, so a field named "Product_Areas" falls through to the id-only and search
            // type checks.
            String fieldId = field.getIdentity();
            // Sprint and milestone options depend on the release, so this check comes before the
            // generic rules.
            if (isDependentOnRelease(field)) {
                binder.bind(HpNgaListReleaseDependentOptionsOperation.class, field);
                continue;
            }
            // Phase is matched ignoring case before the list node rule, which it would otherwise
            // also hit.
            if ("phase".equalsIgnoreCase(fieldId)) {
                binder.bind(HpNgaListPhasesOperation.class, field);
                continue;
            }
            // HpNgaListNodesOperation reads this property with getPropertyChecked, so this check
            // keeps it off fields that lack the property.
            if (field.hasProperty(HpNgaFieldProperties.PROP_OPTION_LIST_NODE)) {
                binder.bind(HpNgaListNodesOperation.class, field);
                continue;
            }
            // Product areas need path labels, so they go before the generic reference rules.
            if ("product_areas".equals(fieldId)) {
                binder.bind(HpNgaListApplicationModulesOperation.class, field);
                continue;
            }
            // Fields flagged as id-only are listed by id before falling back to searching by type.
            if (hasOnlyId(field)) {
                binder.bind(HpNgaListReferencesByIdOperation.class, field);
                continue;
            }
            // Fields matching no rule are left unbound.
            if (field.hasProperty(HpNgaFieldProperties.PROP_OPTION_SEARCH_TYPES)) {
                // Reached only when every earlier check missed, so the generic reference listing
                // is the last fallback.
                binder.bind(HpNgaListReferencesOperation.class, field);
            }
        }
    }

    private boolean hasOnlyId(Field<?> field) {
        // A missing property counts as false.
        return Optional.ofNullable(field.getProperty(HpNgaFieldProperties.PROP_HAS_ONLY_ID_FIELD))
                .orElse(false);
    }

    /**
     * Compares the identity ignoring case, so "Sprint" and "MILESTONE" match but "sprints" does
     * not.
     */
    private static boolean isDependentOnRelease(Field<?> field) {
        String identity = field.getIdentity();
        return "sprint".equalsIgnoreCase(identity) || "milestone".equalsIgnoreCase(identity);
    }

    /**
     * The five search attributes are bound whatever the definition contains, after the common
     * fields.
     */
    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
        binder.bind(HpNgaListReleasesSearchAttributeOptionsOperation.class, HpNgaSearchDefinitionFields.RELEASE);
        binder.bind(HpNgaListSprintsSearchAttributeOptionsOperation.class, HpNgaSearchDefinitionFields.SPRINT);
        binder.bind(HpNgaListPhasesSearchAttributeOptionsOperation.class, HpNgaSearchDefinitionFields.PHASE);
        binder.bind(HpNgaListOwnersSearchAttributeOptionsOperation.class, HpNgaSearchDefinitionFields.OWNER);
        binder.bind(HpNgaListLastModifiedOptionsOperation.class, HpNgaSearchDefinitionFields.LAST_MODIFIED);
    }

    /**
     * Artifact handles, persons, person handles and person search scopes all get only the common
     * bindings.
     */
    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Person person, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(PersonHandle personHandle, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(PersonSearchScope personSearchScope,
            ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    /**
     * Shared space, type, project and original workspace get options in every context.
     */
    private void bindCommonFields(ListFieldOptionsOperationBinder binder) {
        binder.bind(HpNgaListSharedSpacesOperation.class, HpNgaFieldTemplates.SHARED_SPACE);
        binder.bind(HpNgaListEntitiesOperation.class, ArtifactFields.TYPE);
        // Project and original workspace share the same workspace listing operation.
        binder.bind(HpNgaListWorkspacesOperation.class, ArtifactFields.PROJECT);
        binder.bind(HpNgaListWorkspacesOperation.class, HpNgaFieldTemplates.ORIGINAL_WORKSPACE);
    }

    /**
     * The order is common fields, then step type, then list node fields, then the run step status
     * for "result".
     */
    @Override
    protected void bindListFieldOptionsOperations(TestStep testStep, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
        binder.bind(HpNgaListTestStepTypeOptionsOperation.class, HpNgaTestStepSchema.TEST_STEP_TYPE);
        bindHpNgaListNodesOperation(testStep, binder);
        bindHpNgaListTestRunStepsStatusOperation(testStep, binder);
    }

    private void bindHpNgaListTestRunStepsStatusOperation(TestStep testStep,
            ListFieldOptionsOperationBinder binder) {
        // The "result" field is bound to run step statuses only when the schema has it.
        Field<?> result = testStep.getSchema().getFieldByIdentity("result");
        // The run step status operation is bound only when the schema has a field named "result";
        // otherwise nothing is bound for it.
        if (result != null) {
            binder.bind(HpNgaListTestRunStepsStatusOperation.class, result);
        }
    }

    /**
     * Binds every ValueWithLabel field that has the list node property, except "result", which
     * gets only the run step status operation even when it carries that property.
     */
    private void bindHpNgaListNodesOperation(TestStep testStep, ListFieldOptionsOperationBinder binder) {
        FieldIterable.from(testStep.getSchema().getFields())
                .filter(FieldPredicates.ofType(ValueWithLabel.class))
                .stream()
                .filter(field -> field.hasProperty(HpNgaFieldProperties.PROP_OPTION_LIST_NODE)
                        && !"result".equals(field.getIdentity()))
                .forEach(field -> binder.bind(HpNgaListNodesOperation.class, field));
    }
}
