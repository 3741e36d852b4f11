/*
 * Builds field definitions for Remedy versions before 1808 by combining several REST calls for one
 * form. retrieveRestFields first looks up the form's schema ID in the arschema metadata, then
 * fetches general field metadata and string-field metadata for that schema, then sends an OPTIONS
 * request to the form to get its fields keyed by name. Each field is matched to its metadata by
 * name and gets its SOAP name through the matched field ID; string fields also get length units
 * matched by ID. A missing schema entry or missing metadata for any field aborts the whole call
 * with a ConnectorException.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestFieldMetadata;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestFieldMetadataList;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;
import com.selvovo.connector.bmc.remedy.rest.model.pre1808.RemedyRestPre1808Field;
import com.selvovo.connector.bmc.remedy.rest.model.pre1808.RemedyRestPre1808FieldList;
import com.selvovo.connector.bmc.remedy.rest.model.pre1808.RemedyRestPre1808FieldModel;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class RemedyRestPre1808FieldRetriever extends RemedyRestFieldRetriever {
    /**
     * Column list for the field_char query; lengthUnits is the only value copied onto fields, and
     * overlayGroup supports the overlay preference.
     */
    private final static String STRING_METADATA_FIELDS = "fieldId,lengthUnits,overlayGroup";
    /**
     * Column list for the general field query; the name and ID columns are needed for matching and
     * for the base-form ID-to-name map.
     */
    private final static String METADATA_FIELDS = "fieldId,fieldName,datatype,fOption,overlayGroup";

    private final RestClient client;

    public RemedyRestPre1808FieldRetriever(RestClient client) {
        super();
        this.client = client;
    }

    @Override
    public List<RemedyRestField> retrieveFields(ValueWithLabel type) {
        String formName = RemedyFormNames.getFormNameForType(type);
        return retrieveFields(formName);
    }

    @Override
    protected List<RemedyRestField> retrieveFieldsForArtifactCreation(ValueWithLabel type) {
        String formName = RemedyFormNames.getCreationFormNameForType(type);
        return retrieveFields(formName).stream().filter(field -> !isIgnoredForCreation(field, type))
                .filter(field -> !isReadOnly(field, type)).collect(Collectors.toList());
    }

    private List<RemedyRestField> retrieveFields(String formName) {
        return retrieveRestFields(formName).stream().collect(Collectors.toList());
    }

    /*
     * Retrieving field data from REST takes several requests: the schema ID, the field metadata (like field type),
     * the string field metadata, and the fields themselves.
     */
    @Override
    public List<RemedyRestField> retrieveRestFields(String formName) {
        // The schema ID has to come first because both metadata queries filter on it; the OPTIONS
        // request in the overload needs only the form name.
        String schemaId = getSchemaID(formName);
        List<RemedyRestFieldMetadata> fieldMetadata = retrieveFieldMetadata(schemaId, "field", METADATA_FIELDS);
        List<RemedyRestFieldMetadata> stringFieldMetadata = retrieveFieldMetadata(schemaId, "field_char",
                STRING_METADATA_FIELDS);

        return retrieveRestFields(formName, fieldMetadata, stringFieldMetadata);
    }

    private String getSchemaID(String formName) {
        String path = getSchemaMetadataRetrievalPath(formName);
        RemedyRestResponse response = client.doGet(path, RemedyRestResponse.class);
        // A form name with no matching arschema entry stops here with a message naming the form,
        // instead of failing later inside the metadata queries.
        if (response.getSingleEntry() == null) {
            throw new ConnectorException(
                    MessageFormat.format("Unable to retrieve schema metadata for form: {0}", formName));
        }
        // The null check above already guarantees an entry, so checkNotNull does not fail at this
        // point.
        return Preconditions.checkNotNull(response.getSingleEntry()).getAttributeAsStringChecked("Schema ID");
    }

    private static String getSchemaMetadataRetrievalPath(String formName) {
        return getMetadataRetrievalPath() + getSchemaMetadataQueryParams(formName);
    }

    private static String getSchemaMetadataQueryParams(String formName) {
        // Builds an arschema query whose condition requires the schema's name to equal formName,
        // placed in double quotes.
        return UriUtil.replaceFormParameters("arschema?q={fieldQuery}", "'name'=\"" + formName + "\"");
    }

    private List<RemedyRestFieldMetadata> retrieveFieldMetadata(String schemaId, String formSubName,
            String fieldsToRetrieve) {
        String path = getFieldMetadataRetrievalPath(schemaId, formSubName, fieldsToRetrieve);
        RemedyRestFieldMetadataList response = client.doGet(path, RemedyRestFieldMetadataList.class);
        return response.getEntries();
    }

    private String getFieldMetadataRetrievalPath(String schemaId, String formSubName, String fieldsToRetrieve) {
        return getMetadataRetrievalPath() + getFieldMetadataQueryParams(schemaId, formSubName, fieldsToRetrieve);
    }

    /**
     * replaceAll runs on the whole built prefix, so every colon in it is percent-encoded.
     */
    private static String getMetadataRetrievalPath() {
        // the metadata path contains colons that cause problems with path
        // resolving, so we have to encode them
        return UriUtil.replacePathSegments("/{0}", "AR System Metadata: ").replaceAll(":", "%3A");
    }

    private String getFieldMetadataQueryParams(String schemaId, String formSubName, String fieldsToRetrieve) {
        // Filters the chosen metadata form by schemaId, and passes the field list unencoded so its
        // commas stay as written.
        return UriUtil.replaceFormParameters(formSubName + "?q={schemaQuery}&fields=values({fields:unencoded})",
                "'schemaId'=\"" + schemaId + "\"", fieldsToRetrieve);
    }

    private List<RemedyRestField> retrieveRestFields(String formName, List<RemedyRestFieldMetadata> fieldMetadata,
            List<RemedyRestFieldMetadata> stringFieldMetadata) {
        Map<String, String> soapFieldMappings = RemedyRestSoapFieldMappings.getSoapFieldMappingsForForm(formName);
        Map<String, RemedyRestPre1808FieldModel> restFieldData = retrieveRestFieldData(formName);
        // Entries with a null model are skipped before any metadata matching, so they cannot cause
        // a missing-metadata error.
        return restFieldData.entrySet().stream().filter(entry -> entry.getValue() != null)
                .map(entry -> buildRemedyRestField(entry.getKey(), entry.getValue(), fieldMetadata, stringFieldMetadata,
                        soapFieldMappings))
                .collect(Collectors.toList());
    }

    private Map<String, RemedyRestPre1808FieldModel> retrieveRestFieldData(String formName) {
        // The OPTIONS response supplies the form's fields as a map keyed by field name, and that
        // key is what metadata matching uses.
        return client.createOptions("/{form}", formName)
                .execute(RemedyRestPre1808FieldList.class).getPayload().getRestFields();
    }

    private RemedyRestPre1808Field buildRemedyRestField(String restFieldName, RemedyRestPre1808FieldModel restField,
            List<RemedyRestFieldMetadata> fieldMetadata, List<RemedyRestFieldMetadata> stringFieldMetadata,
            Map<String, String> soapFieldMappings) {
        // General metadata is matched by field name, while the string metadata below is matched by
        // the field ID found here.
        RemedyRestFieldMetadata matchingMetadata = findMatchingMetadata(restFieldName, fieldMetadata,
                metadata -> metadata.getFieldName().equals(restFieldName));
        String fieldId = matchingMetadata.getFieldId();
        String soapFieldName = soapFieldMappings.get(fieldId);
        RemedyRestPre1808Field fieldWithProperties = new RemedyRestPre1808Field(restField, matchingMetadata,
                restFieldName, soapFieldName);

        // Only string fields take the extra lookup, so a non-string field with no field_char entry
        // does not fail.
        if (isStringField(fieldWithProperties)) {
            RemedyRestFieldMetadata stringMetadata = findMatchingMetadata(restFieldName, stringFieldMetadata,
                    metadata -> metadata.getFieldId().equals(fieldId));
            fieldWithProperties.setLengthUnits(stringMetadata.getLengthUnits());
        }
        return fieldWithProperties;
    }

    private boolean isStringField(RemedyRestPre1808Field fieldWithProperties) {
        return fieldWithProperties.getDataType().equals(RemedyRestField.RemedyRestFieldDataType.STRING);
    }

    /**
     * Returns one entry even when several match, and throws when none match, so every field built
     * carries metadata.
     */
    private RemedyRestFieldMetadata findMatchingMetadata(String restFieldName,
            List<RemedyRestFieldMetadata> fieldMetadata, Predicate<RemedyRestFieldMetadata> matchingCondition) {
        List<RemedyRestFieldMetadata> matchingMetadata = fieldMetadata.stream().filter(matchingCondition)
                .collect(Collectors.toList());
        if (!matchingMetadata.isEmpty()) {
            // Some fields have more than one metadata entry. Prefer the one
            // that is not an overlay field.
            return matchingMetadata.stream().filter(metadata -> !metadata.isOverlayField()).findFirst()
                    .orElse(matchingMetadata.get(0));
        } else {
            throw new ConnectorException(MessageFormat.format("Unable to find metadata for field: {0}", restFieldName));
        }
    }

    @Override
    public Map<String, String> retrieveBaseFormFieldDatabaseNamesById(ValueWithLabel type) {
        String schemaId = getSchemaID(RemedyFormNames.getBaseFormNameForType(type));
        // distinct() removes equal entries before toMap, but two different entries with the same
        // field ID, such as an overlay and a base entry, still make toMap throw
        // IllegalStateException.
        return retrieveFieldMetadata(schemaId, "field", METADATA_FIELDS).stream().distinct()
                .collect(Collectors.toMap(RemedyRestFieldMetadata::getFieldId, RemedyRestFieldMetadata::getFieldName));
    }

}
