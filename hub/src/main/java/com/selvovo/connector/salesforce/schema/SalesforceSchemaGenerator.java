/*
 * Builds the field list for one Salesforce object type by fetching its describe result over REST
 * and passing it through the field and relationship converters into one shared ManagedFields. Each
 * static entry point makes a new generator and runs it once, and the flag it passes decides
 * whether the schema is for creating an artifact. On creation, the location and revision fields,
 * the Case OwnerId field and all relationship-based fields are left out. Predefined fields are
 * added first, then described fields, then relationships, and the result is returned as an
 * immutable copy.
 */
package com.selvovo.connector.salesforce.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.convert.fields.SalesforceSchemaFieldConverter;
import com.selvovo.connector.salesforce.model.SalesforceObjectDescription;
import com.selvovo.connector.salesforce.model.SalesforceSchemaField;

import java.util.List;
import java.util.function.Predicate;

class SalesforceSchemaGenerator {

    private final ValueWithLabel type;
    private final RestClient client;
    private final SalesforceCommentType commentType;
    private final ManagedFields managedFields;
    private final boolean isCreation;
    private final Predicate<String> checkSupportedType;

    private SalesforceSchemaGenerator(ArtifactSchemaScope scope, RestClient client,
            SalesforceCommentType commentType, boolean isCreation, Options typeOptions) {
        this.type = scope.getAttributeChecked(ArtifactFields.TYPE);
        this.client = client;
        this.commentType = commentType;
        this.managedFields = ManagedFields.instance();
        this.isCreation = isCreation;
        // An object name counts as supported when typeOptions holds a value with that id; both
        // converters receive this test.
        this.checkSupportedType = objectName -> typeOptions.getValueById(objectName) != null;
    }

    static List<Field<?>> getArtifactFieldsOnCreation(ArtifactSchemaScope scope, RestClient client,
            SalesforceCommentType commentType, Options typeOptions) {
        return new SalesforceSchemaGenerator(scope, client, commentType, true, typeOptions)
                .retrieveArtifactSchemaFields();
    }

    static List<Field<?>> getArtifactFields(ArtifactSchemaScope scope, RestClient client,
            SalesforceCommentType commentType, Options typeOptions) {
        return new SalesforceSchemaGenerator(scope, client, commentType, false, typeOptions)
                .retrieveArtifactSchemaFields();
    }

    private List<Field<?>> retrieveArtifactSchemaFields() {
        SalesforceObjectDescription objectDescription = client.doGet("/sobjects/{#$type}/describe",
                SalesforceObjectDescription.class);

        addPredefinedFields();

        processFieldsFromDescription(objectDescription);
        processRelationshipsFromDescription(objectDescription);

        // create() builds every field added above, and copying into an ImmutableList gives callers
        // a list they cannot modify.
        return ImmutableList.copyOf(managedFields.create());
    }

    private void addPredefinedFields() {
        managedFields.newFromExisting(SalesforceFieldBuilders.type().readOnly());

        if (!isCreation) {
            // Location is a synthetic, required, read-only URI field mapped to the artifact
            // location that accepts only http and https. It exists only for existing artifacts.
            managedFields.newUriField().property(SalesforceFieldProperties.IS_SYNTHETIC, true)
                    .mapsTo(ArtifactFields.LOCATION).identity("$location").urlWithSchemes("http", "https").required()
                    .readOnly().create();

            managedFields.newFromExisting(SalesforceFieldBuilders.revision());
        }
    }

    private void processFieldsFromDescription(SalesforceObjectDescription objectDescription) {
        SalesforceSchemaFieldConverter converter = new SalesforceSchemaFieldConverter(managedFields, isCreation,
                objectDescription, checkSupportedType);
        objectDescription.getFields().stream().filter(field -> !shouldOmitField(field))
                .forEach(schemaField -> converter.convert(schemaField));
    }

    /**
     * A field is skipped if any rule matches, and skipped fields never reach the converter.
     */
    private boolean shouldOmitField(SalesforceSchemaField field) {
        return isUnsupported(field) || isCaseOwnerIdOnCreation(field);
    }

    private boolean isUnsupported(SalesforceSchemaField field) {
        /*
         * these fields correspond to the salesforce entity last viewed or last referenced by the user.
         */
        List<String> unsupported = ImmutableList.of("LastViewedDate", "LastReferencedDate");

        return unsupported.contains(field.getName());
    }

    private boolean isCaseOwnerIdOnCreation(SalesforceSchemaField field) {
        // OwnerId is removed for a Case being created; for other types, or for existing Cases, it
        // is kept.
        return isCreation && "Case".equals(type.getId()) && "OwnerId".equals(field.getName());
    }

    private void processRelationshipsFromDescription(SalesforceObjectDescription objectDescription) {
        // On creation no relationship fields are built, including attachments.
        if (isCreation) {
            return;
        }
        SalesforceRelationshipConverter converter = new SalesforceRelationshipConverter(managedFields, commentType,
                checkSupportedType);
        objectDescription.getRelationships().stream().forEach(converter::convertRelationship);
        // Must follow the loop, because it reads the attachment relationships the loop collected.
        converter.addAttachmentsFieldIfPresent(type);

    }

}
