/*
 * Builds the list of schema fields for one service desk table type, for display, for query search
 * or for record creation. Field metadata for the type's table and its ancestor tables is fetched
 * over REST and filtered by ServiceDeskSupportedFieldsFilter. Each remaining entry is then fed
 * into a ServiceDeskMetadataToManagedFieldsConversion, which registers fields on a fresh
 * ManagedFields. retrieveFields then appends sys_id, attachments, synthetic and catalog variable
 * fields. The type is read from the ArtifactSchemaScope on each call and nothing is cached, so
 * every retrieval repeats the remote metadata queries.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;
import com.selvovo.connector.servicenow.servicedesk.convert.fields.ServiceDeskAttachmentFieldCreator;
import com.selvovo.connector.servicenow.servicedesk.convert.fields.ServiceDeskCommentFieldCreator;
import com.selvovo.connector.servicenow.servicedesk.convert.fields.ServiceDeskMetadataToManagedFieldsConversion;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskTypeProcessor;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskSchemaRetriever {

    private final RestClient client;

    private final ArtifactSchemaScope scope;

    private final Options typeOptions;

    private final ArtifactRepository repository;

    /**
     * Built once from the repository in the constructor and handed to both the supported-fields
     * filter and the converter, so both judge reference fields with the same instance.
     */
    private final ServiceDeskReferenceFieldSupport referenceFieldSupport;

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskSchemaRetriever.class);

    public ServiceDeskSchemaRetriever(RestClient restClient, ArtifactSchemaScope scope, Options typeOptions,
            ArtifactRepository repository) {
        client = restClient;
        this.scope = scope;
        this.typeOptions = typeOptions;
        this.repository = repository;
        referenceFieldSupport = new ServiceDeskReferenceFieldSupport(repository);
    }

    public List<Field<?>> retrieveFields() {
        return retrieveFields(false);
    }

    /**
     * The result is assembled in a fixed order: converted fields, then sys_id (left out for query
     * search), then attachments, then any missing formatted ID or summary, then the predefined
     * synthetic fields, then the catalog variable fields.
     */
    public List<Field<?>> retrieveFields(boolean isFieldForQuerySearch) {
        List<Field<?>> convertedFields = convertMetadataToFields(false, isFieldForQuerySearch);
        ImmutableList.Builder<Field<?>> builder = ImmutableList.builder();
        builder.addAll(convertedFields);
        if (!isFieldForQuerySearch) {
            builder.add(ServiceDeskFields.SYS_ID);
        }

        // Add attachments
        ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
        // The creator decides by itself whether an attachments field applies and adds it through
        // builder::add only in that case. The type here is read through ArtifactFields.TYPE rather
        // than ServiceDeskFields.TYPE.
        new ServiceDeskAttachmentFieldCreator(repository, client).createIfPossible(type, isFieldForQuerySearch,
                builder::add);

        // Only the converted fields are checked, so a synthetic formatted ID or summary is added
        // only when conversion produced none for that template.
        return builder.addAll(uncreatedFormattedIdOrSummary(convertedFields, isFieldForQuerySearch))
                .addAll(ServiceDeskSyntheticFieldUtils.getPredefinedSyntheticFields(isFieldForQuerySearch))
                .addAll(getRequestedItemCatalogVariableFields())
                .build();
    }

    /**
     * TYPE always comes first, followed by the converted creation fields. The field identified as
     * "number" is dropped because the server fills it in. The LinkedList is copied into an
     * immutable list before it is returned.
     */
    public List<Field<?>> retrieveCreationFields() {
        List<Field<?>> creationSchemaFields = new LinkedList<Field<?>>();
        creationSchemaFields.add(ServiceDeskFields.TYPE);
        FieldPredicate fieldPopulatedByServer = FieldPredicates.identity("number");
        convertMetadataToFields(true, false).stream()
                .filter(FieldPredicates.not(fieldPopulatedByServer))
                .collect(Collectors.toCollection(() -> creationSchemaFields));
        return ImmutableList.copyOf(creationSchemaFields);
    }

    /**
     * Null types are logged before filtering because the supported-types predicate drops them
     * silently: null is neither in its type set nor equal to "reference". The comments field is
     * built from the unfiltered metadata. managedFields.create() runs last, so both the converted
     * fields and the comments field are registered first.
     */
    private List<Field<?>> convertMetadataToFields(boolean isCreationSchema, boolean isFieldForQuerySearch) {
        List<ServiceDeskFieldMetadata> retrievedMetadata = getRetrievedMetadata(getType());
        logInsufficientPermissions(retrievedMetadata);
        List<ServiceDeskFieldMetadata> metadataOfSupportedFields =
                getMetadataOfSupportedFields(isCreationSchema, isFieldForQuerySearch, retrievedMetadata);
        ManagedFields managedFields = ManagedFields.instance();
        ServiceDeskMetadataToManagedFieldsConversion converter =
                getConverter(isFieldForQuerySearch, metadataOfSupportedFields, managedFields);
        // The converter acts as a consumer, so each supported metadata entry registers its field
        // on managedFields as a side effect.
        metadataOfSupportedFields.forEach(converter);
        if (!isCreationSchema) {
            new ServiceDeskCommentFieldCreator(retrievedMetadata, client, repository).createIfPossible(getType(),
                    managedFields::newCommentsField);
        }
        return managedFields.create();
    }

    private List<ServiceDeskFieldMetadata> getRetrievedMetadata(ValueWithLabel type) {
        return new ServiceDeskQueryOperation<>(client, getTableQuery(type), new ServiceDeskFieldMetadata()).doGet();
    }

    private ValueWithLabel getType() {
        return scope.getAttributeChecked(ServiceDeskFields.TYPE);
    }

    /**
     * A field with no type still continues through the pipeline; the warning is logged once per
     * such field and nothing is thrown.
     */
    private void logInsufficientPermissions(List<ServiceDeskFieldMetadata> retrievedMetadata) {
        retrievedMetadata.stream()
                .filter(metadata -> Objects.isNull(metadata.getType()))
                .forEach(metadata -> LOGGER.warn(
                        "Cannot find internal_style for this field.  Please check your ServiceNow permissions.  It may be likely that the sys_glide_object permission is missing.  Field name: {}",
                        metadata.getName()));
    }

    private List<ServiceDeskFieldMetadata> getMetadataOfSupportedFields(boolean isCreationSchema,
            boolean isFieldForQuerySearch, List<ServiceDeskFieldMetadata> retrievedMetadata) {
        return new ServiceDeskSupportedFieldsFilter(scope, typeOptions, referenceFieldSupport, repository)
                .filterFields(retrievedMetadata, isCreationSchema, isFieldForQuerySearch);
    }

    private ServiceDeskMetadataToManagedFieldsConversion getConverter(boolean isFieldForQuerySearch,
            List<ServiceDeskFieldMetadata> metadataOfSupportedFields, ManagedFields managedFields) {
        // The UI form and the reference-name map are both fetched again for every conversion,
        // which adds more remote queries to each schema retrieval.
        return new ServiceDeskMetadataToManagedFieldsConversion(metadataOfSupportedFields, managedFields, scope,
                new ServiceDeskUiElementRetriever(client).retrieveUiForm(),
                typeOptions, referenceFieldSupport, client, isFieldForQuerySearch,
                getReferenceNames(metadataOfSupportedFields), repository);
    }

    /**
     * Maps each referenced table name to the name of one displayed field of that table. distinct()
     * prevents duplicate keys in toMap and runs one query per table: three fields that all
     * reference "cmn_location" produce one key and one query.
     */
    private Map<Object, Optional<String>> getReferenceNames(List<ServiceDeskFieldMetadata> metadataOfSupportedFields) {
        ServiceDeskTypeProcessor typeProcessor = new ServiceDeskTypeProcessor(typeOptions, repository);
        return metadataOfSupportedFields
                .stream()
                .filter(input -> isReferenceSingleSelectAppropriate(input, typeProcessor))
                .map(ServiceDeskFieldMetadata::getReference)
                .distinct()
                .collect(Collectors.toMap(entry -> entry, this::getAlternateName));

    }

    @VisibleForTesting
    boolean isReferenceSingleSelectAppropriate(ServiceDeskFieldMetadata metadata, ServiceDeskTypeProcessor typeProcessor) {
        // True only for fields of type "reference" whose target is neither "sys_user" nor a
        // linkable table. A "string" field is rejected whatever its reference is.
        return !Objects.equals(metadata.getReference(), "sys_user")
                && !(typeProcessor.getArtifactLinkableTableNames().contains(metadata.getReference()))
                && "reference".equals(metadata.getType());
    }

    /**
     * For tableReference "cmn_location" the query is "name=cmn_location". The result is the first
     * non-null, displayed entry in response order, or an empty Optional when no entry is
     * displayed.
     */
    private Optional<String> getAlternateName(String tableReference) {
        String query = MessageFormat.format("name={0}", tableReference);
        List<ServiceDeskFieldMetadata> referenceFieldMetadata =
                new ServiceDeskQueryOperation<>(client, query, new ServiceDeskFieldMetadata())
                        .doGet();
        return referenceFieldMetadata
                .stream()
                .filter(input -> input != null && input.isDisplayed())
                .map(ServiceDeskFieldMetadata::getName).findFirst();
    }

    /**
     * Adds synthetic FORMATTED_ID and SUMMARY string fields, marked with
     * ServiceDeskConstants.FIELD_PROPERTY_SYNTHETIC, when the converted fields do not already contain them.
     * Outside of query search these fields are required and read-only.
     */
    private List<Field<String>> uncreatedFormattedIdOrSummary(List<Field<?>> convertedFields,
            boolean isFieldForQuerySearch) {
        List<Field<String>> uncreatedFields = new LinkedList<Field<String>>();

        StringFieldBuilder builder = Fields.newStringField();
        if (!isFieldForQuerySearch) {
            builder.required().readOnly();
        }

        // Presence is judged by field template, so any converted field mapped to FORMATTED_ID
        // prevents the synthetic one. Only the synthetic fields carry FIELD_PROPERTY_SYNTHETIC,
        // which ServiceDeskSyntheticFieldUtils.isSyntheticSummaryOrFormattedId checks.
        if (convertedFields.stream().noneMatch(FieldPredicates.fieldTemplate(ArtifactFields.FORMATTED_ID))) {
            uncreatedFields.add(
                    builder.copy()
                            .mapsTo(ArtifactFields.FORMATTED_ID)
                            .property(ServiceDeskConstants.FIELD_PROPERTY_SYNTHETIC, true)
                            .create());
        }
        if (convertedFields.stream().noneMatch(FieldPredicates.fieldTemplate(ArtifactFields.SUMMARY))) {
            uncreatedFields.add(builder.copy()
                    .mapsTo(ArtifactFields.SUMMARY)
                    .property(ServiceDeskConstants.FIELD_PROPERTY_SYNTHETIC, true)
                    .create());
        }
        return uncreatedFields;
    }

    /**
     * With type id "incident" and ancestors ["task", "base"] the query is
     * "name=incident^ORname=task^ORname=base^EQ". With no ancestors it is "name=incident^EQ".
     */
    private String getTableQuery(ValueWithLabel type) {
        List<String> ancestors = ServiceDeskTypeProcessor.getAncestorTables(type);
        if (!ancestors.isEmpty()) {
            String subquery = Joiner.on("^ORname=").join(ancestors);
            return MessageFormat.format("name={0}^ORname={1}^EQ", type.getId(), subquery);
        }
        return MessageFormat.format("name={0}^EQ", type.getId());
    }

    private List<? extends Field<?>> getRequestedItemCatalogVariableFields() {
        List<Field<?>> variableFields = new LinkedList<>();
        ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
        // Only the requested item type "sc_req_item" gets the two catalog variable fields. Every
        // other type gets an empty immutable list.
        if (type.getId().equals("sc_req_item")) {
            variableFields.add(createRequestedItemCatalogVariableFields(ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLES));
            variableFields
                    .add(createRequestedItemCatalogVariableFields(ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLE_SETS));
        }
        return ImmutableList.copyOf(variableFields);
    }

    private Field<String> createRequestedItemCatalogVariableFields(FieldTemplate<String> fieldTemplate) {
        return Fields.newStringField()
                .mapsTo(fieldTemplate)
                .volatility(Volatility.VOLATILE)
                .create();
    }
}
