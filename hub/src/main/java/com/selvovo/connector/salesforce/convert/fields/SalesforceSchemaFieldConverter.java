/*
 * Turns one Salesforce field description at a time into a configured field builder obtained from
 * ManagedFields, for either a creation schema or an update schema. The constructor picks the
 * object's summary field once from its description. Each convert call first drops fields that
 * cannot be created in a creation schema, or whose controlling field is missing or not a picklist.
 * It then picks a builder by the server type string, wires picklist dependencies, and sets
 * identity, label, requiredness and read-only state. convert returns nothing, so the configuration
 * stays on the builders ManagedFields handed out.
 */
package com.selvovo.connector.salesforce.convert.fields;

import com.google.common.base.Enums;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.SalesforceFieldConstraints;
import com.selvovo.connector.salesforce.model.SalesforceObjectDescription;
import com.selvovo.connector.salesforce.model.SalesforceSchemaField;
import com.selvovo.connector.salesforce.richtext.SalesforceRichTextFieldHtmlMarkupLanguage;
import com.selvovo.connector.salesforce.schema.SalesforceFieldBuilders;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * SalesforceSchemaFieldConverter creates a {@link FieldBuilder} from a {@link SalesforceSchemaField} using a
 * {@link ManagedFields}.
 */
public class SalesforceSchemaFieldConverter {

    // Cases where the server type does not match the desired field type
    private static final Set<String> FIELDS_ASSIGNED_DIFFERENT_TYPE = ImmutableSet.of( //
    SalesforceFieldTemplates.RECORD_TYPE.getIdentity() //
    );

    // Cases where the metadata label does not replace a label the builder already has
    private static final Set<String> FIELDS_NOT_USING_METADATA_LABEL = ImmutableSet.of( //
    SalesforceFieldTemplates.RECORD_TYPE.getIdentity() //
    );

    // Fields that may be used as the Summary, in priority order.
    private final Set<String> SUMMARY_CANDIDATE_FIELDS_IN_PRIORITY_ORDER = ImmutableSet.of( //
    "ArtifactFields_SUMMARY__c", "Subject", "Name", "SerialNumber", "ProductCode");

    /**
     * Source of every builder this class creates, and the target of every picklist dependency
     * added in applyFieldDependencies.
     */
    private final ManagedFields managedFields;
    /**
     * Filters reference target type names; a link field whose targets all fail it becomes
     * read-only unless it is a non-nillable field in a creation schema.
     */
    private final Predicate<String> objectTypeIsSupported;
    /**
     * Supplies the field list searched for the summary field and the lookup used to find
     * controlling fields.
     */
    private final SalesforceObjectDescription objectDescription;
    /**
     * True for a creation schema: non-creatable fields are dropped, the Id field yields no builder
     * and non-updateable fields are not made read-only.
     */
    private final boolean isCreation;
    // It is possible that no default summary field will be found for an object type.
    private final String summaryFieldName;

    /**
     * The summary field is chosen here, once, so objectDescription must already list its fields;
     * later changes to that list do not affect summaryFieldName.
     */
    public SalesforceSchemaFieldConverter(ManagedFields managedFields, boolean isCreation,
            SalesforceObjectDescription objectDescription, Predicate<String> objectTypeIsSupported) {
        super();
        this.managedFields = managedFields;
        this.isCreation = isCreation;
        this.objectTypeIsSupported = objectTypeIsSupported;
        this.objectDescription = objectDescription;

        summaryFieldName = findIdealSummaryFieldName();
    }

    /**
     * Utility method to efficiently look up the ideal summary field for the object type
     */
    private String findIdealSummaryFieldName() {
        // Collects which candidate names the object actually has; e.g. an object with fields Name
        // and Subject yields the set {Name, Subject}.
        Set<String> summaryFieldNames = objectDescription.getFields().stream().
                filter(field -> SUMMARY_CANDIDATE_FIELDS_IN_PRIORITY_ORDER.contains(field.getName()))
                .map(field -> field.getName())
                .collect(Collectors.toSet());

        // Iterate to determine the ideal match
        for (String summaryCandidate : SUMMARY_CANDIDATE_FIELDS_IN_PRIORITY_ORDER) {
            // ImmutableSet iterates in insertion order, so the first hit wins: with {Name,
            // Subject} this returns "Subject", which is listed before "Name".
            if (summaryFieldNames.contains(summaryCandidate)) {
                return summaryCandidate;
            }
        }
        // No candidate is present; the empty name turns off summary mapping in canMapToSummary.
        return "";
    }

    public void convert(SalesforceSchemaField schemaField) {
        // Excluded fields get no builder at all, so none of the steps below run for them.
        if (fieldShouldBeExcluded(schemaField)) {
            return;
        }
        // Only the record type field takes the different-type path; every other name goes through
        // the server type switch.
        FieldBuilder<?, ?> builder = FIELDS_ASSIGNED_DIFFERENT_TYPE.contains(schemaField.getName())
                ? createBuilderOfDifferentType(schemaField) : createMatchingBuilder(schemaField);
        // A null builder marks a field this converter does not expose, e.g. an unlisted server
        // type or a text area without a known extra type info.
        if (builder == null) {
            return;
        }
        // Only builders holding ValueWithLabel values, single or multi, receive a dependency here.
        applyFieldDependencies(builder, schemaField);

        // The identity is always the Salesforce field name, even when the builder was started from
        // a template.
        builder.identity(schemaField.getName());
        // The metadata label replaces the builder's label for every field except the record type,
        // which keeps an existing label and takes the metadata label only when it has none.
        if (!FIELDS_NOT_USING_METADATA_LABEL.contains(builder.getIdentity()) || builder.getLabel() == null) {
            builder.label(schemaField.getLabel());
        }

        // An already required builder is left as it is, so requiredness set while building
        // survives.
        setRequiredness(builder, schemaField);
        // setReadOnly only ever adds read-only, so read-only state set while building (email,
        // zero-length strings, unsupported links) stays in place.
        setReadOnly(builder, schemaField);
    }

    @Nullable
    private FieldBuilder<?, ?> createBuilderOfDifferentType(SalesforceSchemaField schemaField) {
        // RecordType is converted to a ValueWithLabel field
        if (SalesforceFieldTemplates.RECORD_TYPE.getIdentity().equals(schemaField.getName())) {
            // The record type becomes a value-with-label field mapped to its template, so convert
            // later also gives it a dependency.
            return managedFields.newValueWithLabelField().mapsTo(SalesforceFieldTemplates.RECORD_TYPE);
        }
        return null;
    }

    private boolean fieldShouldBeExcluded(SalesforceSchemaField schemaField) {
        // Either reason alone is enough to drop the field.
        return isNotCreatableFieldForCreationSchema(schemaField) || hasUnsupportedDependency(schemaField);
    }

    private boolean isNotCreatableFieldForCreationSchema(SalesforceSchemaField schemaField) {
        // Applies only to creation schemas; in an update schema non-creatable fields are kept.
        return isCreation && !schemaField.isCreateable();
    }

    private boolean hasUnsupportedDependency(SalesforceSchemaField schemaField) {
        String controllerName = schemaField.getControllerName();
        // No controller means there is no dependency to check, so the field is kept.
        if (hasNoControllingField(controllerName)) {
            return false;
        }
        Optional<SalesforceSchemaField> controllerField = objectDescription.getSchemaFieldById(controllerName);
        if (!controllerField.isPresent()) {
            // A controller named by the field but absent from the object description cannot be
            // wired, so the field is dropped.
            return true;
        }
        return controllingFieldIsNotAPicklist(controllerField.get());
    }

    private boolean hasNoControllingField(@Nullable String controllerName) {
        // Null and empty both mean no controlling field, the same test applyFieldDependencies
        // uses.
        return controllerName == null || controllerName.isEmpty();
    }

    private boolean controllingFieldIsNotAPicklist(SalesforceSchemaField controllerField) {
        // Only picklist controlling fields are supported for dependencies.
        return !"picklist".equals(controllerField.getType());
    }

    /**
     * Order of checks: an already required builder is untouched; Status becomes
     * required-if-non-empty even when nillable; otherwise only non-nillable fields change.
     */
    private void setRequiredness(FieldBuilder<?, ?> builder, SalesforceSchemaField schemaField) {
        //If it's already set to required, leave it.
        if (builder.isRequired()) {
            return;
        } else if ("Status".equals(schemaField.getName())) {
            builder.requiredIfNonEmpty();
        } else if (!schemaField.isNillable()) {
            // E.g. a non-nillable field that is defaulted on create, not auto-number and not the
            // name field gets requiredIfNonEmpty; the same field without a create default gets
            // required.
            if (fieldValueIsAlwaysPresent(schemaField)) {
                builder.required();
            } else {
                builder.requiredIfNonEmpty();
            }
        }
    }

    private boolean fieldValueIsAlwaysPresent(SalesforceSchemaField schemaField) {
        // True for auto-number fields, name fields and fields with no create default; only a field
        // defaulted on create that is neither of the other two returns false.
        return schemaField.isAutoNumber() || !schemaField.isDefaultedOnCreate() || schemaField.isNameField();
    }

    private void setReadOnly(FieldBuilder<?, ?> builder, SalesforceSchemaField schemaField) {
        // Either test alone makes the field read-only, e.g. an update-schema field with updateable
        // false, or BillingLatitude inside BillingAddress.
        if (isNotUpdateableAfterCreation(schemaField) || isCompoundAddressCoordinateField(schemaField)) {
            builder.readOnly();
        }
    }

    private boolean isNotUpdateableAfterCreation(SalesforceSchemaField schemaField) {
        // In a creation schema updateability is ignored.
        return !isCreation && !schemaField.isUpdateable();
    }

    private boolean isCompoundAddressCoordinateField(SalesforceSchemaField schemaField) {
        // Figure out if we are dealing with a Latitude or Longitude field that belongs to an
        // address compound field, i.e. BillingAddress.
        if (schemaField.getCompoundFieldName().endsWith("Address")) {
            // E.g. compound BillingAddress with field BillingLatitude is read-only; a Latitude
            // field whose compound name does not end in Address is not. getCompoundFieldName must
            // return non-null here.
            return schemaField.getName().endsWith("Latitude") || schemaField.getName().endsWith("Longitude");
        }
        return false;
    }

    @Nullable
    private FieldBuilder<?, ?> createMatchingBuilder(SalesforceSchemaField schemaField) {
        // The server type string is matched case-insensitively against
        // SalesforceServerFieldDefinitionType; unlisted types map to NO_MATCHING_TYPE, reach the
        // default branch and return null.
        switch (schemaFieldDefinitionTypeOf(schemaField)) {
            case ID:
                return createIdentityBuilder(schemaField);
            case BOOLEAN:
                return createBooleanFieldBuilder(schemaField);
            case DATE:
                return createDateFieldBuilder(schemaField);
            case DATETIME:
                return createDateTimeFieldBuilder(schemaField);
            case DOUBLE:
            case CURRENCY:
            case PERCENT:
                // Currency and percent share the double builder, bounded only by integral digits.
                return createDoubleFieldBuilder(schemaField);
            case INT:
                return createLongFieldBuilder(schemaField);
            case PICKLIST:
                return createValueWithLabelFieldBuilder(schemaField);
            case MULTIPICKLIST:
                // Multi-select picklists get a plain multi-value builder with no name-based
                // mapping.
                return managedFields.newMultiValueWithLabelField();
            case REFERENCE:
                return createPersonOrArtifactLinkBuilder(schemaField);
            case STRING:
            case COMBOBOX:
            case PHONE:
            case URL:
                return createStringBuilder(schemaField);
            case EMAIL:
                // Email fields are always read-only, whatever the updateable flag says.
                return createStringBuilder(schemaField).readOnly();
            case TEXTAREA:
                return createMultiLineStringBuilder(schemaField);
            default:
                break;
        }
        // Reached for NO_MATCHING_TYPE; convert then skips the field.
        return null;
    }

    private void applyFieldDependencies(FieldBuilder<?, ?> builder, SalesforceSchemaField schemaField) {
        // getComponentType catches the multi-value picklist builder, whose element type is
        // ValueWithLabel.
        if (ValueWithLabel.class.equals(builder.getType()) || ValueWithLabel.class.equals(builder.getComponentType())) {
            String controllerName = schemaField.getControllerName();
            // An empty controller name counts as no controller here, as in
            // hasNoControllingField.
            if (!hasNoControllingField(controllerName)) {
                // The name is passed as given; hasUnsupportedDependency has already confirmed it
                // names a picklist in the object description.
                managedFields.addDependency(builder, controllerName);
            } else {
                // without a controlling field, depend on the artifact type
                managedFields.addDependency(builder, com.selvovo.artifacts.schema.ArtifactFields.TYPE);
            }
        }
    }

    /**
     * The field name is compared with the ID template's label; any other ID-typed field, and the
     * Id field in a creation schema, returns null and is skipped.
     */
    @Nullable
    private StringFieldBuilder createIdentityBuilder(SalesforceSchemaField schemaField) {
        // Only the record's own Id field is exposed, and not when creating.
        if (SalesforceFieldTemplates.ID.getLabel().equals(schemaField.getName()) && !isCreation) {
            return managedFields.newFromExisting(SalesforceFieldBuilders.id());
        }
        return null;
    }

    private DefaultFieldBuilder<Boolean> createBooleanFieldBuilder(SalesforceSchemaField schemaField) {
        DefaultFieldBuilder<Boolean> builder = managedFields.newBooleanField();
        // Only IsClosed maps to the closed artifact field; other booleans stay unmapped.
        if ("IsClosed".equals(schemaField.getName())) {
            builder.mapsTo(ArtifactFields.CLOSED);
        }
        return builder;
    }

    private DateFieldBuilder createDateFieldBuilder(SalesforceSchemaField schemaField) {
        // Date and date-time builders share the same min and max bounds from
        // SalesforceFieldConstraints.
        DateFieldBuilder builder = managedFields.newDateField()
                .minValue(new Date(SalesforceFieldConstraints.MIN_DATE_MILLISECS_SINCE_EPOCH))
                .maxValue(new Date(SalesforceFieldConstraints.MAX_DATE_MILLISECS_SINCE_EPOCH));
        applyDateFieldTemplate(builder, schemaField);
        return builder;
    }

    private DateTimeFieldBuilder createDateTimeFieldBuilder(SalesforceSchemaField schemaField) {
        // Same bounds as date fields, plus values constrained to whole seconds.
        DateTimeFieldBuilder builder = managedFields.newDateTimeField()
                .minValue(new Date(SalesforceFieldConstraints.MIN_DATE_MILLISECS_SINCE_EPOCH))
                .maxValue(new Date(SalesforceFieldConstraints.MAX_DATE_MILLISECS_SINCE_EPOCH))
                .constrainPrecision(TimeUnit.SECONDS);
        applyDateFieldTemplate(builder, schemaField);
        return builder;
    }

    /**
     * Apply date field templates for specific date fields.
     *
     * @param builder
     *            builder that will map to one of the template Date fields
     * @param schemaField
     *            original server field metadata corresponding to the builder to determine if applicable
     */
    private void applyDateFieldTemplate(FieldBuilder<Date, ?> builder, SalesforceSchemaField schemaField) {
        // Names not listed fall through with no mapping; several end-date names, e.g. CloseDate
        // and ClosedDate, all map to COMPLETED.
        switch (schemaField.getName()) {
            case "CreatedDate":
                builder.mapsTo(ArtifactFields.CREATED);
                break;
            case "SystemModstamp":
                builder.mapsTo(ArtifactFields.MODIFIED);
                break;
            case "EndDate":
            case "EndDateTime":
            case "ClosedDate":
            case "CloseDate":
            case "UsageEndDate":
                builder.mapsTo(ArtifactFields.COMPLETED);
                break;
        }
    }

    /**
     * Reached only for text areas whose extra type info is rich text; the server length becomes
     * the maximum length and content is typed as HTML.
     */
    private RichTextFieldBuilder createRichTextBuilder(SalesforceSchemaField schemaField) {
        RichTextFieldBuilder builder = managedFields.newRichTextField().maxLength(schemaField.getLength())
                .mediaType(SalesforceRichTextFieldHtmlMarkupLanguage.MEDIA_TYPE_HTML);
        if ("SolutionNote".equals(schemaField.getName())) {
            builder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
        }
        return builder;
    }

    private DoubleFieldBuilder createDoubleFieldBuilder(SalesforceSchemaField schemaField) {
        // The integral digits are the precision less the scale.
        int precision = schemaField.getPrecision();
        int scale = schemaField.getScale();
        // E.g. precision 18 and scale 2 allow 16 digits before the decimal point.
        return managedFields.newDoubleField().maxIntegralDigits(precision - scale);
    }

    private LongFieldBuilder createLongFieldBuilder(SalesforceSchemaField schemaField) {
        // E.g. 9 digits gives 10^9 - 1 = 999,999,999, so the range is -999,999,999 to 999,999,999;
        // 0 digits pins both bounds to 0.
        long maxMinValue = (long) (Math.pow(10, schemaField.getDigits()) - 1);
        return managedFields.newLongField().maxValue(maxMinValue).minValue(-maxMinValue);
    }

    private ValueWithLabelFieldBuilder createValueWithLabelFieldBuilder(SalesforceSchemaField schemaField) {
        ValueWithLabelFieldBuilder builder = managedFields.newValueWithLabelField();
        // Status maps to the status artifact field here and is also made required-if-non-empty in
        // setRequiredness.
        switch (schemaField.getName()) {
            case "Priority":
                builder.mapsTo(ArtifactFields.PRIORITY);
                break;
            case "Status":
                builder.mapsTo(ArtifactFields.STATUS);
                break;
        }
        return builder;
    }

    private FieldBuilder<?, ?> createPersonOrArtifactLinkBuilder(SalesforceSchemaField schemaField) {
        // Throws NullPointerException with this message when no predicate was given, before any
        // reference type is examined.
        Preconditions.checkNotNull(objectTypeIsSupported,
                "Unable to determine if object type is supported by connector");
        List<String> referenceTypes = schemaField.getReferenceTo();
        // Any reference list containing User yields a person field, even when other target types
        // are listed too.
        if (referenceTypes.contains("User")) {
            return createPersonHandleField(schemaField);
        } else {
            return createArtifactLinkFieldBuilder(referenceTypes, schemaField);
        }
    }

    private DefaultFieldBuilder<PersonHandle> createPersonHandleField(SalesforceSchemaField schemaField) {
        DefaultFieldBuilder<PersonHandle> builder = managedFields.newPersonHandleField();
        // Only these three names are mapped; other user references remain unmapped person fields.
        switch (schemaField.getName()) {
            case "CreatedById":
                builder.mapsTo(ArtifactFields.CREATOR);
                break;
            case "LastModifiedById":
                builder.mapsTo(ArtifactFields.MODIFIED_BY);
                break;
            case "OwnerId":
                builder.mapsTo(ArtifactFields.ASSIGNEE);
                break;
        }
        return builder;
    }

    private ArtifactLinkFieldBuilder createArtifactLinkFieldBuilder(List<String> referenceTypes,
            SalesforceSchemaField schemaField) {
        // Keeps only target types the predicate accepts, in their original order.
        List<String> supportedReferenceTypes = referenceTypes.stream().filter(objectTypeIsSupported)
                .collect(Collectors.toList());
        ArtifactLinkFieldBuilder builder = managedFields.newArtifactLinkField();
        if ("ParentId".equals(schemaField.getName()) || "ParentIdeaId".equals(schemaField.getName())) {
            builder.mapsTo(ArtifactFields.PARENT_ARTIFACT);
        }
        if (!supportedReferenceTypes.isEmpty()) {
            // With at least one supported target, links are limited to artifacts whose type is
            // among them; e.g. targets Account and an unsupported type keep only Account.
            builder.requiresTargetAttributeValue(ArtifactFields.TYPE, supportedReferenceTypes);
        }
        if (artifactLinkFieldShouldBeTreatedAsReadOnly(supportedReferenceTypes, schemaField)) {
            builder.readOnly();
        }
        return builder;
    }

    /**
     * No supported targets in an update schema gives read-only; no supported targets, creation
     * schema and nillable gives read-only; no supported targets, creation schema and non-nillable
     * stays writable so a value can still be supplied.
     */
    private boolean artifactLinkFieldShouldBeTreatedAsReadOnly(List<String> supportedReferenceTypes,
            SalesforceSchemaField schemaField) {
        // Links to no supported type are read only, except for non-nillable fields on creation
        return supportedReferenceTypes.isEmpty() && (!isCreation || schemaField.isNillable());
    }

    private StringFieldBuilder createStringBuilder(SalesforceSchemaField schemaField) {
        StringFieldBuilder builder = managedFields.newStringField();
        int maxLength = schemaField.getLength();

        // A zero length leaves no maximum to set, so the field is made read-only instead.
        if (maxLength != 0) {
            builder.maxLength(maxLength);
        } else {
            // a field without a length is treated as read only
            builder.readOnly();
        }
        // The branches are exclusive: a name field maps to FORMATTED_ID even when it is also the
        // chosen summary field, e.g. Name on an object whose summaryFieldName is Name.
        if (schemaField.isNameField()) {
            builder.mapsTo(ArtifactFields.FORMATTED_ID);
        } else if (canMapToSummary(schemaField)) {
            builder.mapsTo(ArtifactFields.SUMMARY);
        } else if (canMapToDescription(schemaField)) {
            builder.mapsTo(ArtifactFields.DESCRIPTION);
        }
        return builder;
    }

    private boolean canMapToSummary(SalesforceSchemaField schemaField) {
        // The empty check means no field maps to the summary when no candidate was found.
        return !summaryFieldName.isEmpty() && summaryFieldName.equals(schemaField.getName());
    }

    private boolean canMapToDescription(SalesforceSchemaField schemaField) {
        return "Description".equals(schemaField.getName());
    }

    /**
     * Plain text areas reuse the string builder with line breaks, rich text areas get an HTML rich
     * text builder, and any other extra type info returns null.
     */
    @Nullable
    private FieldBuilder<?, ?> createMultiLineStringBuilder(SalesforceSchemaField schemaField) {
        if (SalesforceSchemaFieldDefinitionExtraTypeInfo.PLAINTEXTAREA.isFoundOn(schemaField)) {
            return createStringBuilder(schemaField).withLineBreaks();
        }
        if (SalesforceSchemaFieldDefinitionExtraTypeInfo.RICHTEXTAREA.isFoundOn(schemaField)) {
            return createRichTextBuilder(schemaField);
        }
        return null;
    }

    private static SalesforceServerFieldDefinitionType schemaFieldDefinitionTypeOf(SalesforceSchemaField field) {
        // Locale.ROOT keeps uppercasing independent of the default locale, e.g. "datetime" becomes
        // DATETIME everywhere.
        return Enums.getIfPresent(SalesforceServerFieldDefinitionType.class, field.getType().toUpperCase(Locale.ROOT))
                .or(SalesforceServerFieldDefinitionType.NO_MATCHING_TYPE);
    }

}
