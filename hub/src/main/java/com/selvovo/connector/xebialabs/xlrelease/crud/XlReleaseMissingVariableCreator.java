/*
 * Adds a variable that the release JSON lacks, built from a field's variable type, key and label,
 * and appends it to the release's variables array. If the field has options and its type is the
 * string variable type, a list-of-strings value provider is attached first and the variable is
 * also posted to the release's variables endpoint.
 */
package com.selvovo.connector.xebialabs.xlrelease.crud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

public class XlReleaseMissingVariableCreator {

    private final RestClient client;

    public XlReleaseMissingVariableCreator(RestClient client) {
        this.client = client;
    }

    /**
     * The returned object is the same instance appended to the release, so when the caller later
     * sets its value, that change appears in the release JSON.
     */
    public JsonObject createVariable(Field<?> field, JsonObject release) {
        String variableType = field.getPropertyChecked(XlReleaseFields.VARIABLE_TYPE);

        JsonObject variable = new JsonObject();
        // Gson stores a null value here as JsonNull, so the id key is present but empty.
        variable.add("id", null);
        variable.addProperty("type", variableType);
        variable.addProperty("key", field.getIdentity());
        variable.addProperty("label", field.getLabel());

        if (isListBoxVariableField(field, variableType)) {
            variable.add("valueProvider", createValueProvider());
            createListBoxVariable(variable);
        }

        release.get("variables")
               .getAsJsonArray()
               .add(variable);

        return variable;
    }

    /**
     * For example, a field with options and type xlrelease.StringVariable is a list box; the same
     * field with any other type is not.
     */
    private boolean isListBoxVariableField(Field<?> field, String variableType) {
        return field.hasOptions() && variableType.equals("xlrelease.StringVariable");
    }

    private JsonElement createValueProvider() {
        JsonObject valueProvider = new JsonObject();
        valueProvider.addProperty("id", "");
        valueProvider.addProperty("type", "xlrelease.ListOfStringValueProviderConfiguration");
        return valueProvider;
    }

    private void createListBoxVariable(JsonObject variable) {
        client.doPost("/releases/{#id}/variables", JsonObject.class, variable);
    }

}
