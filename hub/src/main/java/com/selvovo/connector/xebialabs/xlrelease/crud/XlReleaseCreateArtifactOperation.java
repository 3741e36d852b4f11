/*
 * Creates a release from a template by posting a payload built from an artifact delta, then turns
 * the returned release's ID into a new artifact handle. The payload holds the title and start
 * date, plus the changed variable fields split into a single-value map and a multi-value map. The
 * injected conversions and REST client are used throughout.
 */
package com.selvovo.connector.xebialabs.xlrelease.crud;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValue;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseRelease;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactCreationSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactHandleSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class XlReleaseCreateArtifactOperation extends CreateArtifactOperation {

    @Inject
    private Conversions conversions;

    @Inject
    private RestClient client;

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta delta) {
        // The response is read as a release only so that its ID can be copied into the handle.
        XlReleaseRelease release = client.doPost("/templates/{#type}/create", XlReleaseRelease.class,
                convert(delta));
        return toHandle(release);
    }

    private Map<String, Object> convert(ArtifactDelta delta) {
        ToModelValueConversion conversion = conversions.forEntity(delta);
        Map<String, Object> payload = new HashMap<>();
        // The title goes under a fixed key, while the start date is keyed by its schema field's
        // identity; neither passes through nullToEmpty.
        payload.put("releaseTitle", conversion.convertValueOf(XlReleaseArtifactCreationSchema.RELEASE_TITLE).to(String.class));
        payload.put(XlReleaseArtifactCreationSchema.START_DATE.getIdentity(), conversion.convertValueOf(XlReleaseArtifactCreationSchema.START_DATE).to(String.class));
        // Each changed variable field lands in exactly one map: single-value ones in
        // releaseVariables, multi-value ones in variables.
        payload.put("releaseVariables", convertVariableFields(delta, conversion, false));
        payload.put("variables", convertVariableFields(delta, conversion, true));
        return payload;
    }

    /**
     * Only changed fields that carry the variable property and match the requested multi-value
     * flag are kept, so an empty delta yields an empty map.
     */
    private Map<String, Object> convertVariableFields(ArtifactDelta delta, ToModelValueConversion conversion, boolean isMultiValue) {
        Map<String, Object> variableFields = new HashMap<>();
        delta.getChangedFields().stream()
             .filter(field -> field.hasProperty(XlReleaseFields.VARIABLE_FIELD) && field.isMultiValue() == isMultiValue)
             .forEach(field -> apply(field, variableFields, conversion));
        return variableFields;
    }

    private void apply(Field<?> field, Map<String, Object> variableFields, ToModelValueConversion conversion) {
        variableFields.put(field.getIdentity(), convert(field, conversion));
    }

    /**
     * Multi-value fields become a list of strings; single-value ones become a string with null
     * mapped to "", so a cleared field is sent empty.
     */
    private Object convert(Field<?> field, ToModelValueConversion conversion) {
        ToModelValue modelValue = conversion.convertValueOf(field);
        return field.isMultiValue() ? modelValue.toListOf(String.class) : Strings.nullToEmpty(modelValue.to(String.class));
    }

    private ArtifactHandle toHandle(XlReleaseRelease response) {
        ArtifactHandleBuilder handle = newHandleBuilder();
        conversions.forEntity(handle).convert(response.getId()).applyTo(XlReleaseArtifactHandleSchema.ID);
        return handle.create();
    }

}
