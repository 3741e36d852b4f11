/*
 * Gson adapter for the abstract transformation configuration. Deserializing reads the type
 * property, turns its name into an enum constant, asks the enum for the concrete class, and lets
 * the context deserialize the same element as that class. Serializing hands the object back to the
 * context and returns the result as a JSON object.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.services.rest.model.RestValueTransformationConfiguration.RestValueTransformationConfigurationType;

import java.lang.reflect.Type;

public class RestValueTransformationConfigurationTypeAdapter implements JsonSerializer<RestValueTransformationConfiguration>, JsonDeserializer<RestValueTransformationConfiguration> {
  /**
   * JSON key holding the enum constant name, such as "COLLECTION". The name must match exactly,
   * since valueOf is case-sensitive.
   */
  private static final String TYPE_PROPERTY = "type";

  @Override
  public RestValueTransformationConfiguration deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context)
      throws JsonParseException, ValidationException {
    Preconditions.checkNotNull(json);
    Preconditions.checkNotNull(typeOf);
    Preconditions.checkNotNull(context);

    // Reports a missing type property as a ValidationException instead of a later
    // NullPointerException. getAsJsonObject throws IllegalStateException if the element is not a
    // JSON object.
    WebServicePreconditions.validateNotNull(json.getAsJsonObject().get(TYPE_PROPERTY), 
    		"Must provide a type for RestValueTransformationConfiguration."); 
    
    final String typeName = json.getAsJsonObject().get(TYPE_PROPERTY).getAsString();
    // valueOf throws IllegalArgumentException for an unknown name. For example, "collection" in
    // lower case fails.
    final Class<? extends RestValueTransformationConfiguration> type = 
    			RestValueTransformationConfigurationType.getClass(RestValueTransformationConfigurationType.valueOf(typeName));
    		
    // Reads the whole element, type property included, as the concrete class found above.
    return context.deserialize(json, type);
  }

  @Override
  public JsonElement serialize(RestValueTransformationConfiguration mappingConfiguration, Type typeOfSrc, JsonSerializationContext context) {
    Preconditions.checkNotNull(mappingConfiguration);
    Preconditions.checkNotNull(typeOfSrc);
    Preconditions.checkNotNull(context);

    // getAsJsonObject throws IllegalStateException if the context produces anything other than a
    // JSON object.
    return context.serialize(mappingConfiguration).getAsJsonObject();
  }

}
