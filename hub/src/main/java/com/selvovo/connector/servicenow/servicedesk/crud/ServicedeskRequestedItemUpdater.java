/*
 * Updates the values of catalog variables or variable sets on a requested item. Each public method
 * fetches the item's existing variables with its retriever and validates the requested
 * name-to-value map against them. It then sends one PUT per variable whose value actually changes,
 * addressed by the variable's option sys_id. Validation collects every problem (unknown names, and
 * non-empty values for types outside the writable list) into one ValidationStatus. It throws that
 * status before any write, so a map with any invalid entry changes nothing.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import static com.google.common.base.Strings.emptyToNull;
import static com.google.common.base.Strings.nullToEmpty;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskCatalogVariable;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariableOption;
import com.selvovo.connector.servicenow.servicedesk.model.SingleResult.ServiceDeskArtifactResult;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class ServicedeskRequestedItemUpdater {
  /**
   * Only these types may receive a non-empty value; a variable of any other type can still be set
   * to an empty value, which is written as "".
   */
  private static final List<String> SUPPORTED_TYPES_FOR_WRITING = ImmutableList.of("Single Line Text",
      "Multi Line Text",
      "Wide Single Line Text",
      "Date",
      "Date/Time",
      "Select Box",
      "Numeric Scale",
      "CheckBox");

  private final RestClient client;

  public ServicedeskRequestedItemUpdater(RestClient client) {
    this.client = client;
  }

  public void updateCatalogVariables(ArtifactHandle handle, String catalogItemId, Map<String, String> newVariableValues) {
    List<ServiceDeskCatalogVariable> existingVariables = new ServiceDeskCatalogVariableRetriever(client).retrieveVariables(handle,
        catalogItemId);
    updateCatalogVariables(handle, newVariableValues, existingVariables);
  }

  private void updateCatalogVariables(ArtifactHandle handle,
      Map<String, String> newVariableValues,
      List<ServiceDeskCatalogVariable> existingVariables) {
    // Validation runs before any PUT, so a rejected map leaves every variable as it was.
    validateNewValues(newVariableValues, existingVariables, handle);
    // Variables whose names are missing from the map are left alone, and so are those whose
    // current value already equals the new one (Objects.equals, so null equals null).
    existingVariables.stream()
                     .filter(variable -> newVariableValues.containsKey(variable.getKey()))
                     .filter(variable -> !Objects.equals(variable.getValue(), newVariableValues.get(variable.getKey())))
                     .forEach(variable -> updateCatalogVariable(variable.getVariableOptionSysId(),
                         newVariableValues.get(variable.getKey())));
  }

  public void updateCatalogVariableSets(ArtifactHandle handle, String catalogItemId, Map<String, String> newVariableValues) {
    List<ServiceDeskCatalogVariable> existingVariables = new ServiceDeskCatalogVariableSetsRetriever(client).retrieveVariables(handle,
        catalogItemId);
    updateCatalogVariables(handle, newVariableValues, existingVariables);
  }

  private void updateCatalogVariable(String variableOptionSysId, String value) {
    String url = new ServiceDeskTableApiUrlBuilder().table(new ServiceDeskVariableOption().getTableName())
                                                    .item(variableOptionSysId)
                                                    .toItemUrl();

    // A null value is sent as an empty string.
    client.doPut(url, ServiceDeskArtifactResult.class, ImmutableMap.of("value", nullToEmpty(value)));
  }

  private void validateNewValues(Map<String, String> newVariableValues, List<ServiceDeskCatalogVariable> existingVariables,
      ArtifactHandle handle) {
    // The lookup is keyed by variable name in a TreeMap, so the name lists in the error message
    // come out sorted; when two variables share a name the first is kept.
    Map<String, ServiceDeskCatalogVariable> variableLookup = existingVariables.stream()
                                                                              .collect(toMap(v -> v.getKey(),
                                                                                  v -> v,
                                                                                  (v1, v2) -> v1,
                                                                                  () -> new TreeMap<>()));

    ValidationStatusBuilder statusBuilder = ValidationStatus.builder();
    // This header is always present, so more than one message means at least one real problem was
    // found.
    statusBuilder.add("For Requested Item: {0}", handle);
    verifyVariablesExist(newVariableValues, variableLookup, statusBuilder);
    verifyWritableTypes(newVariableValues, variableLookup, statusBuilder);

    // For example, one unknown name gives two messages and the call throws with the writable and
    // readable names appended.
    if (statusBuilder.create().getMessages().size() > 1) {
      statusBuilder.add("\nVariables writable: {0}", getWritableVariables(variableLookup));
      statusBuilder.add("\nVariables readable: {0}", variableLookup.keySet());
      throw statusBuilder.toException();
    }
  }

  private void verifyWritableTypes(Map<String, String> newVariableValues,
      Map<String, ServiceDeskCatalogVariable> variableLookup, ValidationStatusBuilder statusBuilder) {
    newVariableValues.entrySet().forEach(entry -> {
      ServiceDeskCatalogVariable variable = variableLookup.get(entry.getKey());
      // Unknown names are skipped here because verifyVariablesExist already reports them; null or
      // empty values pass for any type.
      if (variable != null && emptyToNull(entry.getValue()) != null && !isWriteSupported(variable)) {
        statusBuilder.add("Writing to catalog variables of type {0} is not supported.", variable.getType());
      }
    });

  }

  /**
   * Names of the variables whose type is in the writable list, in the lookup's sorted order.
   */
  private List<String> getWritableVariables(Map<String, ServiceDeskCatalogVariable> variableLookup) {
    List<String> writableVariables = variableLookup.values()
                                                   .stream()
                                                   .filter(this::isWriteSupported)
                                                   .map(ServiceDeskCatalogVariable::getKey)
                                                   .collect(toList());
    return writableVariables;
  }

  private boolean isWriteSupported(ServiceDeskCatalogVariable variable) {
    return SUPPORTED_TYPES_FOR_WRITING.contains(variable.getType());
  }

  private void verifyVariablesExist(Map<String, String> newVariableValues,
      Map<String, ServiceDeskCatalogVariable> variableLookup, ValidationStatusBuilder statusBuilder) {
    // Each name in the new values that has no matching variable adds one message.
    newVariableValues.keySet()
                     .stream()
                     .filter(v -> !variableLookup.containsKey(v))
                     .forEach(v -> statusBuilder.add("Catalog variable named ''{0}'' does not exist.", v));
  }
}
