/*
 * Builds a schema field list for an entity type from two sources: builders the connector always
 * manages, and fields converted from server metadata. Each static entry point fills a fresh
 * ManagedFields with builders, creates a retriever with a creation flag and runs one build. The
 * general builds fetch predicate-filtered metadata for the scope's type. The test run step builds
 * query run_step metadata directly. Supported fields go through HpNgaFieldConversion into the same
 * ManagedFields, and create() produces the result. Every build first asks the server which
 * entities have a name field.
 */
package com.selvovo.connector.hp.nga.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ContainerLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.convert.fields.HpNgaFieldConversion;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaFieldCollection;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaFieldTypeData;
import com.selvovo.connector.hp.nga.options.HpNgaListTestStepsHandlingOptionsOperation;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositorySchema;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class HpNgaSchemaRetriever {
    private final RestClient client;
    /**
     * True for creation schemas. When set, isSupported drops FIELDS_EXCLUDED_ON_CREATE, and the
     * flag is passed on to every conversion.
     */
    private final boolean isCreation;
    private final ArtifactSchemaScope scope;
    /**
     * Holds the builders added by the static setup and by conversion; its create() yields the
     * returned list.
     */
    private final ManagedFields managedFields;
    /**
     * Applied only when isCreation is true; artifact schemas keep these names.
     */
    private static final Set<String> FIELDS_EXCLUDED_ON_CREATE = ImmutableSet.of("automation_status", "is_draft",
            "user_tags");
    /**
     * Field names that isPublic accepts even when their access level is not public.
     */
    private static final Set<String> SUPPORTED_NON_PUBLIC_FIELDS = ImmutableSet.of("client_lock_stamp", "component",
            "created", "defect_root_level", "duration", "sprint");

    /**
     * Creation schema: only the common managed fields plus converted server fields, with names in
     * FIELDS_EXCLUDED_ON_CREATE dropped.
     */
    public static List<Field<?>> getCreationSchemaFields(RestClient client, ArtifactSchemaScope scope,
            RepositoryStateProvider stateProvider) {
        ManagedFields managedFields = ManagedFields.instance();
        addCommonManagedFields(managedFields);
        HpNgaSchemaRetriever retriever = new HpNgaSchemaRetriever(managedFields, client, scope, true);
        return retriever.createSchema(stateProvider);
    }

    /**
     * Full artifact schema. On top of the common fields it adds a read-only original workspace,
     * formatted id and location. It also adds type-specific fields (test steps or script, run
     * steps, suite links) before converting server fields.
     */
    public static List<Field<?>> getSchemaFields(RestClient client, ArtifactSchemaScope scope,
            RepositoryStateProvider stateProvider, ArtifactService artifactService) {
        ManagedFields managedFields = ManagedFields.instance();
        addCommonManagedFields(managedFields);
        managedFields.newFromExisting(HpNgaFieldBuilders.getOriginalWorkspaceBuilder().readOnly());
        managedFields.newFromExisting((HpNgaFieldBuilders.getFormattedIdBuilder()));
        managedFields.newFromExisting((HpNgaFieldBuilders.getLocationFieldBuilder()));
        addTestStepFields(managedFields, scope, artifactService);
        addTestRunStepFields(managedFields, scope);
        addTestSuiteLinkFields(managedFields, scope);
        HpNgaSchemaRetriever retriever = new HpNgaSchemaRetriever(managedFields, client, scope, false);
        return retriever.createSchema(stateProvider);
    }

    /**
     * Run step creation schema: the common fields plus a run step id, with run_step metadata
     * limited to editable fields.
     */
    public static List<Field<?>> getTestRunStepCreationSchemaFields(RestClient client, ArtifactSchemaScope scope,
            RepositoryStateProvider stateProvider) {
        ManagedFields managedFields = ManagedFields.instance();
        addCommonTestRunStepsManagedFields(managedFields);
        HpNgaSchemaRetriever retriever = new HpNgaSchemaRetriever(managedFields, client, scope, true);
        return retriever.createTestRunStepsCreationSchema(stateProvider);
    }

    /**
     * Run step read schema: the common fields without a run step id, and run_step metadata
     * filtered without the editable check.
     */
    public static List<Field<?>> getTestRunStepSchemaFields(RestClient client, ArtifactSchemaScope scope,
            RepositoryStateProvider stateProvider) {
        ManagedFields managedFields = ManagedFields.instance();
        addCommonManagedFields(managedFields);
        HpNgaSchemaRetriever retriever = new HpNgaSchemaRetriever(managedFields, client, scope, false);
        return retriever.createTestRunStepsSchema(stateProvider);
    }

    private static void addTestRunStepFields(ManagedFields managedFields, ArtifactSchemaScope scope) {
        ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
        // The type is compared as a ValueWithLabel, so only a scope type equal to the manual run
        // value adds the run steps field.
        if (HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_RUN.toValueWithLabel().equals(type)) {
            managedFields.newFromExisting(HpNgaFieldBuilders.getTestRunStepsFieldBuilder());
        }
    }

    /**
     * Manual tests get a test steps field whose form comes from repository settings, and Gherkin
     * tests get a script field; any other type adds nothing here.
     */
    private static void addTestStepFields(ManagedFields managedFields, ArtifactSchemaScope scope,
            ArtifactService artifactService) {
        ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
        if (HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_TEST.toValueWithLabel().equals(type)) {
            managedFields.newFromExisting(getTestStepsFieldBuilder(artifactService));
        }
        if (HpNgaEntityType.HpNgaSupportedEntityType.GHERKIN_TEST.toValueWithLabel().equals(type)) {
            managedFields.newFromExisting(HpNgaFieldBuilders.getScriptFieldBuilder());
        }
    }

    /**
     * Reads the repository's test step handling option. If it equals TREAT_AS_STRING, the steps
     * become a single string field. Any other value, including an unset one, falls through to the
     * structured builder.
     */
    private static FieldBuilder<?, ?> getTestStepsFieldBuilder(ArtifactService artifactService) {
        ValueWithLabel testStepHandling = artifactService.getRepository().getAttribute(
                HpNgaRepositorySchema.TEST_STEP_HANDLING);
        if (HpNgaListTestStepsHandlingOptionsOperation.TREAT_AS_STRING.equals(testStepHandling)) {
            return HpNgaFieldBuilders.getTestStepsStringFieldBuilder();
        }
        return HpNgaFieldBuilders.getTestStepsFieldBuilder();
    }

    /**
     * For automated tests only, the suite link field is added and made to depend on the artifact
     * type field.
     */
    private static void addTestSuiteLinkFields(ManagedFields managedFields, ArtifactSchemaScope scope) {
        ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
        if (HpNgaEntityType.HpNgaSupportedEntityType.AUTOMATED_TEST.toValueWithLabel().equals(type)) {
            ContainerLinkCollectionFieldBuilder builder = managedFields
                    .newFromExisting(HpNgaFieldBuilders.getTestSuiteLinkFieldBuilder());
            managedFields.addDependency(builder, ArtifactFields.TYPE);
        }
    }

    /**
     * Adds a read-only shared space and a read-only workspace that depends on it, plus the entity
     * builder's field, which depends on the project field. Every entry point runs this first.
     */
    private static void addCommonManagedFields(ManagedFields managedFields) {
        managedFields.newFromExisting(HpNgaFieldBuilders.getSharedSpaceBuilder().readOnly());
        FieldBuilder<?, ?> builder = managedFields
                .newFromExisting(HpNgaFieldBuilders.getWorkspaceBuilder().readOnly());
        managedFields.addDependency(builder, HpNgaFieldTemplates.SHARED_SPACE);

        FieldBuilder<?, ?> typeFieldBuilder = managedFields
                .newFromExisting(HpNgaFieldBuilders.getEntityBuilder().readOnly());
        managedFields.addDependency(typeFieldBuilder, ArtifactFields.PROJECT);
    }

    private static void addCommonTestRunStepsManagedFields(ManagedFields managedFields) {
        addCommonManagedFields(managedFields);
        managedFields.newFromExisting(HpNgaFieldBuilders.getTestRunStepIdBuilder());
    }

    private HpNgaSchemaRetriever(ManagedFields managedFields, RestClient client, ArtifactSchemaScope scope,
            boolean isCreation) {
        this.managedFields = managedFields;
        this.client = client;
        this.isCreation = isCreation;
        this.scope = scope;
    }

    /**
     * The name-field lookup and the metadata fetch run first. The release check then covers the
     * whole fetched list, and only after that is each supported field converted into managedFields
     * in list order.
     */
    private List<Field<?>> createSchema(RepositoryStateProvider stateProvider) {
        List<String> entitiesWithNameField = getEntitiesWithNameField();

        final List<HpNgaSchemaField> schemaFields = HpNgaSchemaFetcher.getSchemaFields(client, scope, stateProvider);
        // The release check runs before isSupported filtering, so a release field that isSupported
        // later drops still sets the flag.
        final HpNgaFieldConversion conversion = new HpNgaFieldConversion(hasReleaseField(schemaFields), stateProvider);
        schemaFields.stream().filter(this::isSupported).forEach(
                schemaField -> conversion.convert(managedFields, schemaField, scope, isCreation, entitiesWithNameField));

        return managedFields.create();
    }

    private boolean hasReleaseField(List<HpNgaSchemaField> schemaFields) {
        // Compares names with the RELEASE template identity ignoring case; an empty list gives
        // false.
        return schemaFields.stream().anyMatch(
                f -> HpNgaFieldTemplates.RELEASE.getIdentity().equalsIgnoreCase(f.getName()));
    }

    private List<Field<?>> createTestRunStepsCreationSchema(RepositoryStateProvider stateProvider) {
        return retrieveFieldsForTestRunStepsSchema(this::isSupportedInTestRunStepsCreationSchema, stateProvider);
    }

    private List<Field<?>> createTestRunStepsSchema(RepositoryStateProvider stateProvider) {
        return retrieveFieldsForTestRunStepsSchema(this::isSupportedInTestRunStepsSchema, stateProvider);
    }

    /**
     * Unlike createSchema, this GETs run_step metadata directly: HpNgaSupportedFieldPredicate is
     * not applied, the scope's type does not pick the entity, and conversion is told there is no
     * release field.
     */
    private List<Field<?>> retrieveFieldsForTestRunStepsSchema(Predicate<? super HpNgaSchemaField> predicate,
            RepositoryStateProvider stateProvider) {
        List<String> entitiesWithNameField = getEntitiesWithNameField();

        final HpNgaFieldConversion conversion = new HpNgaFieldConversion(false, stateProvider);
        HpNgaSchemaFieldCollection payload = client.doGet(
                HpNgaSchemaFetcher.getUrlForSingleQueryPhrase("entity_name", "run_step"),
                HpNgaSchemaFieldCollection.class);
        payload.getFields().stream().filter(predicate).forEach(
                schemaField -> conversion.convert(managedFields, schemaField, scope, isCreation, entitiesWithNameField));

        return managedFields.create();
    }

    /**
     * Queries the schema endpoint for fields named name and returns the entity name of each match;
     * every conversion receives this list.
     */
    private List<String> getEntitiesWithNameField() {
        HpNgaSchemaFieldCollection entitiesWithNameFieldPayload = client.doGet(
                HpNgaSchemaFetcher.getUrlForSingleQueryPhrase("name", "name"), HpNgaSchemaFieldCollection.class);
        return entitiesWithNameFieldPayload.getFields().stream().map(HpNgaSchemaField::getEntityName).collect(
                Collectors.toList());
    }

    private boolean isSupportedInTestRunStepsSchema(HpNgaSchemaField schemaField) {
        // On top of the general checks, run step schemas drop the defect link, attachments,
        // workspace_id and run fields.
        return isSupported(schemaField) && !isDefectLink(schemaField) && !isAttachmentsField(schemaField)
                && !isWorkspaceIdField(schemaField) && !isRunField(schemaField);
    }

    private boolean isSupportedInTestRunStepsCreationSchema(HpNgaSchemaField schemaField) {
        // In the creation path isCreation is true, so isSupported has already applied the creation
        // exclusions before the editable check.
        return isSupportedInTestRunStepsSchema(schemaField) && schemaField.isEditable();
    }

    /**
     * A field passes when it is retrievable, counts as public, and either this is an artifact
     * schema or its name is not excluded on create. Example: a selectable, public is_draft field
     * passes for getSchemaFields but fails for getCreationSchemaFields.
     */
    private boolean isSupported(HpNgaSchemaField schemaField) {
        return isRetrievable(schemaField) && isPublic(schemaField)
                && (isArtifactSchema() || isSupportedInCreationSchema(schemaField));
    }

    private boolean isAttachmentsField(HpNgaSchemaField schemaField) {
        return "attachments".equals(schemaField.getName());
    }

    private boolean isWorkspaceIdField(HpNgaSchemaField schemaField) {
        return "workspace_id".equals(schemaField.getName());
    }

    private boolean isRunField(HpNgaSchemaField schemaField) {
        return "run".equals(schemaField.getName());
    }

    private boolean isRetrievable(HpNgaSchemaField schemaField) {
        // A field that cannot be selected is still kept if any target is a test suite link type,
        // or if it is the defect link field.
        return schemaField.isSelectable() ||
                schemaField.getTargets().stream().anyMatch(this::isTestSuiteLink)||
                isDefectLink(schemaField);
    }

    private boolean isTestSuiteLink(HpNgaSchemaFieldTypeData.HpNgaSchemaFieldTarget fieldTarget) {
        return "test_suite_link_to_test".equals(fieldTarget.getType())
                || "test_suite_link_to_manual".equals(fieldTarget.getType());
    }

    private boolean isDefectLink(HpNgaSchemaField schemaField) {
        // Matches the field name against the DEFECT entity type id.
        return HpNgaEntityType.HpNgaSupportedEntityType.DEFECT.getId().equals(schemaField.getName());
    }

    private boolean isPublic(HpNgaSchemaField schemaField) {
        return schemaField.isPublicAccessLevel() ||
                isSupportedNonPublicField(schemaField) ||
                isTestCoverageField(schemaField);
    }

    private boolean isSupportedNonPublicField(HpNgaSchemaField schemaField) {
        return SUPPORTED_NON_PUBLIC_FIELDS.contains(schemaField.getName());
    }

    private boolean isTestCoverageField(HpNgaSchemaField schemaField) {
        // last_runs counts only when its label is Test Coverage; both comparisons ignore case.
        return "last_runs".equalsIgnoreCase(schemaField.getName())
                && "Test Coverage".equalsIgnoreCase(schemaField.getLabel());
    }

    private boolean isArtifactSchema() {
        return !isCreation;
    }

    private boolean isSupportedInCreationSchema(HpNgaSchemaField schemaField) {
        return !FIELDS_EXCLUDED_ON_CREATE.contains(schemaField.getName());
    }
}
