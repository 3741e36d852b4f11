/*
 * Fetches a template's variables from the server as an array, keeps those with a key and a known
 * converter, and turns each one into a schema field through its converter. Instances hold only the
 * client and are created fresh by each schema call.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;
import com.selvovo.connector.xebialabs.xlrelease.schema.convert.XlReleaseFieldConverter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Retrieves variable fields via REST API and converts them into connector fields.
 */
public class XlReleaseVariableFieldsRetriever {

    private final RestClient client;

    public XlReleaseVariableFieldsRetriever(RestClient client) {
        this.client = client;
    }

    /**
     * Fetches variable fields from the XL-RELEASE server, and converts them into connector fields.
     */
    public List<Field<?>> getVariableFields() {
        // An empty array from the server yields an empty field list.
        XlReleaseField[] response = client.doGet("templates/{#type}/variables", XlReleaseField[].class);
        return Arrays.stream(response).filter(this::isValidVariableField).map(this::convertToField)
                .collect(Collectors.toList());
    }

    private boolean isValidVariableField(XlReleaseField field) {
        // Because of this screening, the null check in convertToField never fails for filtered
        // input. The converter is looked up twice per field.
        return field.getKey() != null && XlReleaseFieldConverter.getConverter(field) != null;
    }

    private Field<?> convertToField(XlReleaseField field) {
        XlReleaseFieldConverter<?> converter = XlReleaseFieldConverter.getConverter(field);
        Preconditions.checkNotNull(converter, "No field converter found for field {0} with type {1}", field.getKey(),
                field.getType());
        return converter.convertToField(field);
    }


}
