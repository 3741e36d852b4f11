/*
 * Updates a release by fetching its full JSON, applying each changed field of the delta to it, and
 * writing the whole object back with PUT. apply routes each field. The tags field becomes a JSON
 * array, fields with the variable property edit or create an entry in the variables array, and all
 * others become top-level string properties. A variable is checked against the field's type and
 * list-box shape, and a mismatch throws, which stops the update before the PUT.
 */
package com.selvovo.connector.xebialabs.xlrelease.crud;

import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
        JsonObject release = fetchAndConvert(artifactDelta);
        // The PUT sends the fetched release with edits applied, so properties the delta does not
        // touch are written back as they were.
        client.createPut("/releases/{#id}")
              .execute(Void.class, release);
    }

    private JsonObject fetchAndConvert(ArtifactDelta artifactDelta) {
        ToModelValueConversion conversion = conversions.forEntity(artifactDelta);
        JsonObject release = client.doGet("/releases/{#id}", JsonObject.class);
        // Fields are applied in changed-field order, so a variable created for one field is found
        // by later fields with the same key.
        artifactDelta.getChangedFields().stream().forEach(field -> apply(field, release, conversion));
        return release;
    }

    private void apply(Field<?> field, JsonObject release, ToModelValueConversion conversion) {
        if (isTagsField(field)) {
            convertTags(field, release, conversion);
        } else if (isVariableField(field)) {
            convertVariableField(field, release, conversion);
        } else {
            convertStockField(field, release, conversion);
        }
    }

    private boolean isTagsField(Field<?> field) {
        // A field counts as tags when its identity equals that of a newly built tags field.
        return field.getIdentity().equals(XlReleaseFields.newTagsField().getIdentity());
    }

    /**
     * The whole property is replaced, so tags absent from the converted list are removed from the
     * release.
     */
    private void convertTags(Field<?> field, JsonObject release, ToModelValueConversion conversion) {
        JsonArray tags = new JsonArray();
        conversion.convertValueOf(field).toListOf(String.class).forEach(value -> tags.add(value));
        release.add(field.getIdentity(), tags);
    }

    private boolean isVariableField(Field<?> field) {
        return field.hasProperty(XlReleaseFields.VARIABLE_FIELD);
    }

    private void convertVariableField(Field<?> field, JsonObject release, ToModelValueConversion conversion) {
        JsonObject variable = findOrCreateVariable(field, release);
        checkVariableHasCorrectType(variable, field);
        setVariableValue(variable, field, conversion);
    }

    /**
     * A missing variable is created, and possibly posted to the server, before its type check and
     * value are applied.
     */
    private JsonObject findOrCreateVariable(Field<?> field, JsonObject release) {
        JsonObject variable = findVariable(field, release);
        if (variable == null) {
            variable = new XlReleaseMissingVariableCreator(client).createVariable(field, release);
        }
        return variable;
    }

    @Nullable
    private JsonObject findVariable(Field<?> field, JsonObject release) {
        // The first variable whose key equals the field identity is returned; null when none
        // matches.
        JsonArray variables = release.get("variables").getAsJsonArray();
        for (JsonElement variableElement : variables) {
            JsonObject variable = variableElement.getAsJsonObject();
            if (matchesKey(variable, field)) {
                return variable;
            }
        }
        return null;
    }

    private boolean matchesKey(JsonObject variable, Field<?> field) {
        return variable.get("key").getAsString().equals(field.getIdentity());
    }

    private void checkVariableHasCorrectType(JsonObject variable, Field<?> field) {
        if (!variableHasCorrectType(variable, field)) {
            throw new ConnectorException(MessageFormat.format("Unable to write to field ''{0}'': a field with the same variable name but a different type already exists on the Release", field.getLabel()));
        }
    }

    /**
     * Requires an equal type string and a valueProvider present exactly when the field is a list
     * box; for example, a string variable with options but no valueProvider fails.
     */
    private boolean variableHasCorrectType(JsonObject variable, Field<?> field) {
        String variableType = field.getPropertyChecked(XlReleaseFields.VARIABLE_TYPE);
        boolean valueProviderExists = variable.get("valueProvider") != null;

        return variable.get("type").getAsString().equals(variableType)
                && isListBoxVariableField(field, variableType) == valueProviderExists;
    }

    private boolean isListBoxVariableField(Field<?> field, String variableType) {
        return field.hasOptions() && variableType.equals("xlrelease.StringVariable");
    }

    private void setVariableValue(JsonObject variable, Field<?> field, ToModelValueConversion conversion) {
        // Multi-value values are stored as a JSON array of strings, while single-value ones are
        // stored as a string with null turned into "".
        if (field.isMultiValue()) {
            JsonArray values = new JsonArray();
            conversion.convertValueOf(field).toListOf(String.class).forEach(value -> values.add(value));
            variable.add("value", values);
        } else {
            String value = convert(field, conversion);
            variable.addProperty("value", value);
        }
    }

    private void convertStockField(Field<?> field, JsonObject release, ToModelValueConversion conversion) {
        // Overwrites the top-level property named by the field identity, always as a string.
        release.addProperty(field.getIdentity(), convert(field, conversion));
    }

    private String convert(Field<?> field, ToModelValueConversion conversion) {
        String modelValue = conversion.convertValueOf(field).to(String.class);
        return Strings.nullToEmpty(modelValue);
    }

}
