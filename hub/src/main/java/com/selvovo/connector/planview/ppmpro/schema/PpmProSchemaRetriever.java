/*
 * Fetches one entity type's field definitions with a single SOAP call, keeps those that are
 * supported and available in the schema, and converts each into a Field. The creation and read
 * schemas share that fetch. Creation also drops fields not meant for creation and converts the
 * rest with the creation flag set.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.planview.ppmpro.convert.fields.PpmProFieldConverter;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetEntityFieldsRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetEntityFieldsResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;

import java.util.List;
import java.util.stream.Collectors;

/**
 * This class contains logic for retrieving fields and transforming them to {@link Field Fields} that adhere to the
 * appropriate {@link ArtifactSchema}.
 */
public class PpmProSchemaRetriever {

    /**
     * Sent as the request mode so that every field of the type is returned.
     */
    private static final String MODE_RETRIEVE_ALL_FIELDS = "0";

    private final String typeId;

    public PpmProSchemaRetriever(String typeId) {
        this.typeId = typeId;
    }

    public List<Field<?>> retrieveCreationSchemaFields(SoapClient soapClient) {
        return retrieveEntityFields(soapClient).stream().filter(PpmProFieldConverter.isFieldForCreation())
                .map(field -> PpmProFieldConverter.convert(field, true)).collect(Collectors.toList());
    }

    public List<Field<?>> retrieveArtifactSchemaFields(SoapClient soapClient) {
        return retrieveEntityFields(soapClient).stream().map(field -> PpmProFieldConverter.convert(field, false))
                .collect(Collectors.toList());
    }

    private List<PpmProObjectMethod> retrieveEntityFields(SoapClient soapClient) {

        // Each call to either public method sends a new request; nothing is cached between calls.
        PpmProGetEntityFieldsRequest payload = new PpmProGetEntityFieldsRequest(typeId, MODE_RETRIEVE_ALL_FIELDS);

        PpmProGetEntityFieldsResponse result = soapClient
                .doCall(PpmProGetEntityFieldsResponse.class, payload);

        List<PpmProObjectMethod> options = result.getEntityFields();

        // The filters run in order: unsupported fields are dropped before the availability check
        // runs.
        return options.stream().filter(PpmProFieldConverter.isSupported())
                .filter(PpmProFieldConverter.isFieldAvailableInSchema()).collect(Collectors.toList());
    }

}
