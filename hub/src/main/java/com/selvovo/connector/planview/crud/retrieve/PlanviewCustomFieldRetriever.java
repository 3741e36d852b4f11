/*
 * Reads an artifact's Planview custom field values over SOAP and writes them onto the working
 * copy. retrieveAttributesInto picks the custom fields the profile allows. retrieveValuesForFields
 * sends their ids in one AttributeService Read call and gathers the returned statuses into a map
 * keyed by unprefixed field id. Each custom field's value is then converted according to its Java
 * type and set. Multi-value fields arrive as one status per selected value and are collected into
 * lists first.
 */
package com.selvovo.connector.planview.crud.retrieve;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.model.PlanviewStrings;
import com.selvovo.connector.planview.model.attribute.PlanviewAttributeStatus;
import com.selvovo.connector.planview.model.attribute.PlanviewOpenSuiteAttributeResult;
import com.selvovo.connector.planview.model.attribute.PlanviewReadAttributeRequest;
import com.selvovo.connector.planview.model.attribute.PlanviewReadAttributeResponse;
import com.selvovo.connector.planview.schema.PlanviewArtifactHandleSchema;
import com.selvovo.connector.planview.schema.custom.PlanviewCustomFieldSchemaRetriever;
import com.selvovo.connector.planview.soap.PlanviewQueries;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Performs retrieval of Custom Field values and conversion to entity values.
 */
public class PlanviewCustomFieldRetriever {

    /**
     * Client for the AttributeService call; conversion applies option-type values; profile decides
     * which fields are fetched; the constructor checks all three for null.
     */
    private final SoapClient client;
    private final ToEntityValueConversion conversion;
    private final ArtifactFieldProfile profile;

    public PlanviewCustomFieldRetriever(SoapClient client, ToEntityValueConversion conversion,
            ArtifactFieldProfile profile) {
        this.client = Preconditions.checkNotNull(client);
        this.conversion = Preconditions.checkNotNull(conversion);
        this.profile = Preconditions.checkNotNull(profile);
    }

    void retrieveAttributesInto(ArtifactWorkingCopy workingCopy) {
        String key = workingCopy.getAttributeChecked(PlanviewArtifactHandleSchema.KEY);
        List<Field<?>> customFields = getCustomFields(workingCopy).stream() // 
                .filter(candidate -> profile.shouldRetrieve(candidate)) //
                .collect(Collectors.toList());

        Map<String, Object> attributeValues = retrieveValuesForFields(key, customFields);
        // Loops over every custom field, not only the retrieved ones, so a field without a map
        // entry, such as one the profile skipped, is set to null.
        for (Field<?> field : getCustomFields(workingCopy)) {
            Object value = attributeValues.get(PlanviewCustomFieldSchemaRetriever
                    .getCustomFieldIdWithoutPrefix(field));

            // Dispatches on the field's Java type; a field matching no branch is left unchanged.
            Class<?> type = field.getType();
            if (type == String.class) {
                workingCopy.setAttribute((Field<String>) field, (String) value);
            } else if (type == Duration.class) {
                // The number is read as minutes, so 90 becomes a 90-minute Duration; a non-numeric
                // value throws ClassCastException.
                Duration duration = (value == null) ? null : Duration
                        .create(((Number) value).longValue(), TimeUnit.MINUTES);
                workingCopy.setAttribute((Field<Duration>) field, duration);
            } else if (type == Date.class) {
                workingCopy.setAttribute((Field<Date>) field, PlanviewQueries
                        .toDateOrNull(value));
            } else if (type == Double.class) {
                Double doubleValue = (null == value) ? null : ((Number) value).doubleValue();
                workingCopy.setAttribute((Field<Double>) field, doubleValue);
            } else if (type == Long.class) {
                Long longValue = (value == null) ? null : ((Number) value).longValue();
                workingCopy.setAttribute((Field<Long>) field, longValue);
            } else if (type == ValueWithLabel.class || field.getComponentType() == ValueWithLabel.class) {
                conversion.convert(value).applyTo(field);
            }
        }
    }

    private List<Field<?>> getCustomFields(Entity entity) {
        return FieldIterable.from(entity).stream()//
                .filter(PlanviewCustomFieldSchemaRetriever::isCustomField) //
                .collect(Collectors.toList());
    }

    private Map<String, Object> retrieveValuesForFields(String key, List<Field<?>> customFields) {
        Map<String, Object> attributeValues = new HashMap<String, Object>();
        // An empty field list returns an empty map without making a SOAP call.
        if (customFields.isEmpty()) {
            return attributeValues; // nothing to do
        }
        // The ids keep the order of customFields, so an id's position in ids.getList() is the
        // index of its field below.
        PlanviewStrings ids = getIdsForCustomFields(customFields);

        // Issue read request
        List<PlanviewAttributeStatus> statuses = retrieveFieldValues(key, ids);
        for (PlanviewAttributeStatus status : statuses) {
            // indexOf maps a returned id back to its field; an id that was never requested gives
            // -1, and get throws IndexOutOfBoundsException.
            if (customFields.get(ids.getList().indexOf(status.getDto().getId())).isMultiValue()) {
                retrieveValuesForMultiSelectAttributesToList(attributeValues, status);
            } else {
                attributeValues.put(status.getDto().getId(), status.getDto().getValue());
            }
        }
        return attributeValues;
    }

    /**
     * Appends each status value to the list under its id and creates the list the first time the
     * id appears; two statuses for id A with values x and y give A -> [x, y].
     */
    private void retrieveValuesForMultiSelectAttributesToList(Map<String, Object> attributeValues,
            PlanviewAttributeStatus status) {
        if (attributeValues.containsKey(status.getDto().getId())) {
            ((List<Object>) attributeValues.get(status.getDto().getId())).add(status.getDto().getValue());
        } else {
            List<Object> values = new ArrayList<Object>();
            values.add(status.getDto().getValue());
            attributeValues.put(status.getDto().getId(), values);
        }
    }

    /**
     * Sends one Read request for the artifact key and all ids to AttributeService.svc and returns
     * only the statuses under the result's successes; it is protected so tests can replace the
     * SOAP round trip.
     */
    @VisibleForTesting
    protected List<PlanviewAttributeStatus> retrieveFieldValues(String key, PlanviewStrings ids) {
        PlanviewReadAttributeRequest request = new PlanviewReadAttributeRequest(key);
        request.setAttributeIds(ids);
        SoapResponse<PlanviewReadAttributeResponse> response = client.createCall(
                "AttributeService.svc").soapAction(
                "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08/IAttributeService2/Read").execute(
                PlanviewReadAttributeResponse.class, request);

        PlanviewOpenSuiteAttributeResult result = response.getBody().getReadResult();
        return result.getSuccesses().getOpenSuiteStatus();

    }

    private PlanviewStrings getIdsForCustomFields(List<Field<?>> customFields) {
        PlanviewStrings ids = new PlanviewStrings();
        for (Field<?> field : customFields) {
            ids.getList().add(PlanviewCustomFieldSchemaRetriever
                    .getCustomFieldIdWithoutPrefix(field));
        }
        return ids;
    }

}
