/*
 * Writes an artifact delta's changed, writable custom fields to Planview's AttributeService in one
 * Set call. The changed fields are filtered first, then each value is turned into a
 * PlanviewAttribute keyed by the artifact's KEY and the field id without its prefix. Multi-value
 * lookup fields are split into one attribute per value. The whole set is then sent with
 * deleteCurrentValues enabled. Client and conversion are fixed at construction, and the update
 * operation creates a new writer for each update.
 */
package com.selvovo.connector.planview.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.crud.retrieve.PlanviewFieldPropertyKeys;
import com.selvovo.connector.planview.model.attribute.PlanviewAttribute;
import com.selvovo.connector.planview.model.attribute.PlanviewAttributes;
import com.selvovo.connector.planview.model.attribute.PlanviewSetAttributeRequest;
import com.selvovo.connector.planview.model.attribute.PlanviewSetAttributeResponse;
import com.selvovo.connector.planview.schema.PlanviewArtifactHandleSchema;
import com.selvovo.connector.planview.schema.custom.PlanviewCustomFieldSchemaRetriever;
import com.selvovo.connector.planview.soap.PlanviewQueries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class PlanviewCustomFieldWriter {

    private final SoapClient client;

    private final ToModelValueConversion conversion;

    PlanviewCustomFieldWriter(SoapClient client, ToModelValueConversion conversion) {
        this.client = client;
        this.conversion = conversion;
    }

    /**
     * Call the PV soap service to write custom fields
     */
    void updateCustomFields(ArtifactDelta artifactDelta) {
        // When no changed field is a writable custom field, neither conversion nor a SOAP call
        // happens.
        List<Field<?>> writableCustomFields = getChangedWriteableCustomFields(artifactDelta);
        if (!writableCustomFields.isEmpty()) {
            PlanviewAttributes attributes = convertFieldValuesToPvAttributes(artifactDelta.toArtifact(),
                    writableCustomFields);
            writeCustomFields(attributes);
        }
    }

    private List<Field<?>> getChangedWriteableCustomFields(ArtifactDelta artifactDelta) {
        return artifactDelta.getChangedFields().stream().filter(this::isWriteableCustomField)
                .collect(Collectors.toList());
    }

    private PlanviewAttributes convertFieldValuesToPvAttributes(Artifact artifact,
            List<Field<?>> writableCustomFields) {
        String key = artifact.getAttributeChecked(PlanviewArtifactHandleSchema.KEY);
        PlanviewAttributes attributes = new PlanviewAttributes();
        writableCustomFields.forEach(f -> convertFieldToPvAttributes(artifact, key, attributes, f));
        return attributes;
    }

    /**
     * For a list-of-ValueWithLabel field, the first attribute only carries the converted string
     * list. It is then replaced by one attribute per value instead of being added itself.
     */
    private void convertFieldToPvAttributes(Artifact artifact, String key, PlanviewAttributes attributes, Field<?> f) {
        Object input = artifact.getAttribute(f);
        PlanviewAttribute attribute = convertFieldValueToPvAttribute(key, f, input);
        if (ValueWithLabel.class.equals(f.getComponentType())) {
            attributes.addAll(convertMultiValueWithLabelFieldValueToPvAttributes(key, f, attribute));
        } else {
            attributes.add(attribute);
        }
    }

    /**
     * Each string becomes its own attribute with the same entity key and field id. If the field
     * has the VALUE_SUM property, every attribute first gets a quantifier of 0, and afterwards the
     * first one gets the VALUE_SUM value. For example, values a, b, c with VALUE_SUM 100 end up as
     * 100, 0, 0. This works only because assignMaxQuantifierValue runs after the loop.
     */
    @VisibleForTesting
    List<PlanviewAttribute> convertMultiValueWithLabelFieldValueToPvAttributes(String key, Field<?> field,
            PlanviewAttribute attribute) {
        List<String> values = (List<String>) attribute.getValue();
        List<PlanviewAttribute> attributes = new ArrayList<>();
        for (String value : values) {
            PlanviewAttribute newAttribute = new PlanviewAttribute();
            newAttribute.setEntityKey(key);
            newAttribute.setId(PlanviewCustomFieldSchemaRetriever.getCustomFieldIdWithoutPrefix(field));
            newAttribute.setValue(value);
            assignQuantifierValuesToMultiValueWithLabelValues(field, newAttribute);
            attributes.add(newAttribute);
        }
        assignMaxQuantifierValue(field, attributes);
        return attributes;
    }

    private PlanviewAttribute convertFieldValueToPvAttribute(String key, Field<?> f, @Nullable Object input) {
        PlanviewAttribute attribute = new PlanviewAttribute();
        attribute.setEntityKey(key);
        attribute.setId(PlanviewCustomFieldSchemaRetriever.getCustomFieldIdWithoutPrefix(f));
        // A null value is sent as a delete flag instead of a value, so clearing a field in the
        // source removes it in Planview.
        if (input == null) {
            attribute.setDeleteValueToTrue();
        } else {
            setAttributeValue(attribute, f, input);
        }
        return attribute;
    }

    /**
     * The exact type is checked before the list component type. A Duration is sent as minutes, a
     * Date as XML date text, and a Long is narrowed with intValue, so values outside the int range
     * wrap. Any other type leaves the value unset.
     */
    private void setAttributeValue(PlanviewAttribute attribute, Field<?> f, Object input) {
        Class<?> type = f.getType();
        if (type == String.class) {
            attribute.setValue(input);
        } else if (type == Duration.class) {
            attribute.setValue(((Duration) input).getAsMinutes());
        } else if (type == Date.class) {
            attribute.setValue(PlanviewQueries.toXmlDate((Date) input));
        } else if (type == Double.class) {
            attribute.setValue(input);
        } else if (type == Long.class) {
            attribute.setValue(((Long) input).intValue());
        } else if (type == ValueWithLabel.class) {
            attribute.setValue(convertValueWithLabel(f, input));
        } else if (f.getComponentType() == ValueWithLabel.class) {
            attribute.setValue(convertMultiValueWithLabel(f, input));
        }
    }

    /**
     * All attributes go in a single request, with deleteCurrentValues set to true alongside them.
     */
    private void writeCustomFields(PlanviewAttributes attributes) {
        if (!attributes.isEmpty()) {
            PlanviewSetAttributeRequest request = new PlanviewSetAttributeRequest();
            request.setDtos(attributes);
            request.setDeleteCurrentValues(true);
            client.createCall("AttributeService.svc")
                    .soapAction(
                            "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08/IAttributeService2/Set")
                    .execute(PlanviewSetAttributeResponse.class, request);
        }
    }

    /**
     * Converts the label list through the entity's conversion into a list of String model values,
     * which convertMultiValueWithLabelFieldValueToPvAttributes later splits apart.
     */
    private Object convertMultiValueWithLabel(Field<?> f, Object input) {
        return conversion.convert(f, (List<ValueWithLabel>) input).toListOf(String.class);
    }

    /**
     * Read-only custom fields are skipped even when they changed, as are all fields that are not
     * custom fields.
     */
    private boolean isWriteableCustomField(Field<?> field) {
        return PlanviewCustomFieldSchemaRetriever.isCustomField(field) && !field.isReadOnly();
    }

    /**
     * @return the value converted to a String, or null
     */
    @Nullable
    private String convertValueWithLabel(Field<?> f, Object input) {
        return conversion.convert(f, (ValueWithLabel) input).to(String.class);
    }

    private void assignQuantifierValuesToMultiValueWithLabelValues(Field<?> field, PlanviewAttribute newAttribute) {
        if (field.hasProperty(PlanviewFieldPropertyKeys.VALUE_SUM)) {
            newAttribute.setQuantifierValue((double) 0);
        }
    }

    /**
     * Does nothing for an empty list, so a field with no values never reads VALUE_SUM.
     */
    private void assignMaxQuantifierValue(Field<?> field, List<PlanviewAttribute> multiValueWithLabelAttributes) {
        if (field.hasProperty(PlanviewFieldPropertyKeys.VALUE_SUM) && !multiValueWithLabelAttributes.isEmpty()) {
            multiValueWithLabelAttributes.get(0).setQuantifierValue(
                    (long) field.getPropertyChecked(PlanviewFieldPropertyKeys.VALUE_SUM));
        }
    }

}
