/*
 * Fetches field definitions for Remedy 1808 and later from the arsys v1.0 fields endpoint and
 * wraps each one as a RemedyRestPost1808Field with its SOAP name from RemedyRestSoapFieldMappings.
 * Every lookup goes through retrieveRestFieldData, which builds the form path and reads the
 * response either as a wrapper with a fields list or as a bare array, depending on whether
 * stateProvider reports exactly 1808. Creation lookups use the creation form name and drop fields
 * the shared constants mark as ignored or read-only. Each call sends a fresh request and nothing
 * is cached.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.model.post1808.RemedyRestPost1808Field;
import com.selvovo.connector.bmc.remedy.rest.model.post1808.RemedyRestPost1808FieldList;
import com.selvovo.connector.bmc.remedy.rest.model.post1808.RemedyRestPost1808FieldModel;
import com.selvovo.connector.bmc.remedy.rest.repository.RemedyRestVersionUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RemedyRestPost1808FieldRetriever extends RemedyRestFieldRetriever {

    private final RestClient client;
    /**
     * Kept because the version is checked again on every request to choose the response shape, not
     * only at construction.
     */
    private final RepositoryStateProvider stateProvider;

    public RemedyRestPost1808FieldRetriever(RestClient client, RepositoryStateProvider stateProvider) {
        super();
        this.client = client;
        this.stateProvider = stateProvider;
    }

    @Override
    public List<RemedyRestField> retrieveFields(ValueWithLabel type) {
        String formName = RemedyFormNames.getFormNameForType(type);
        return retrieveFields(formName);
    }

    @Override
    protected List<RemedyRestField> retrieveFieldsForArtifactCreation(ValueWithLabel type) {
        String formName = RemedyFormNames.getCreationFormNameForType(type);
        // Only the constants-based filters run here; the base class's filtered method applies the
        // modification-form and required checks afterwards.
        return retrieveFields(formName).stream().filter(field -> !isIgnoredForCreation(field, type))
                .filter(field -> !isReadOnly(field, type)).collect(Collectors.toList());
    }

    private List<RemedyRestField> retrieveFields(String formName) {
        return retrieveRestFields(formName).stream().collect(Collectors.toList());
    }

    @Override
    public List<RemedyRestField> retrieveRestFields(String formName) {
        Map<String, String> soapFieldMappings = RemedyRestSoapFieldMappings.getSoapFieldMappingsForForm(formName);
        List<RemedyRestPost1808FieldModel> restFields = retrieveRestFieldData(formName);
        return restFields.stream().map(restField -> buildRemedyRestField(restField, soapFieldMappings))
                .collect(Collectors.toList());
    }

    private RemedyRestField buildRemedyRestField(RemedyRestPost1808FieldModel restField,
            Map<String, String> soapFieldMappings) {
        // Map.get gives null for an ID that has no SOAP mapping, so such fields are built with a
        // null SOAP name rather than skipped.
        String soapFieldName = soapFieldMappings.get(restField.getId());
        return new RemedyRestPost1808Field(restField, soapFieldName);
    }

    @Override
    public Map<String, String> retrieveBaseFormFieldDatabaseNamesById(ValueWithLabel type) {
        // Collectors.toMap throws IllegalStateException if the response repeats a field ID.
        return retrieveRestFieldData(RemedyFormNames.getBaseFormNameForType(type)).stream()
                .collect(Collectors.toMap(RemedyRestPost1808FieldModel::getId,
                        RemedyRestPost1808FieldModel::getFieldDatabaseName));
    }

    private List<RemedyRestPost1808FieldModel> retrieveRestFieldData(String formName) {
        // The form name is substituted into the path, and the query asks the endpoint for
        // field_type=DATA only.
        String path = UriUtil.replaceUriVariables("/{formName}/?field_type=DATA", formName);
        // Exactly 1808 returns a wrapper object; any other version this class is built for is read
        // as a plain array.
        if (RemedyRestVersionUtil.isRemedy1808(stateProvider)) {
            return retrieveRestFieldDataFor1808(path);
        } else {
            return retrieveRestFieldDataPost1902(path);
        }
    }

    private List<RemedyRestPost1808FieldModel> retrieveRestFieldDataFor1808(String path) {
        RemedyRestPost1808FieldList response = client.withBasePath("/arsys/v1.0/fields")
                .createGet(path).execute(RemedyRestPost1808FieldList.class).getPayload();
        return response.getFields();
    }

    private List<RemedyRestPost1808FieldModel> retrieveRestFieldDataPost1902(String path) {
        RemedyRestPost1808FieldModel[] response = client.withBasePath("/arsys/v1.0/fields")
                .createGet(path).execute(RemedyRestPost1808FieldModel[].class).getPayload();
        // Arrays.asList gives a fixed-size view of the array; callers in this class only stream it
        // into new lists, so no fixed-size list is returned.
        return Arrays.asList(response);
    }

}
