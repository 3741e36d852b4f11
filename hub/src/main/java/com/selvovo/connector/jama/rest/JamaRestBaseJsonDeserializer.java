package com.selvovo.connector.jama.rest;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selvovo.connector.jama.model.rest.JamaRestApiVersion;
import com.selvovo.connector.jama.model.rest.JamaRestBaseResponse;
import com.selvovo.connector.jama.model.rest.JamaRestData;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Deserializer that expands the data object of all responses depending on its shape.
 * This will always return a JamaRestBaseResponse object, with the data populated when present.
 * To access the data field for a given call, the caller must check for which type was
 * returned and cast the object to the resulting object.
 */
public class JamaRestBaseJsonDeserializer implements JsonDeserializer<JamaRestBaseResponse> {

	@Override
	public JamaRestBaseResponse deserialize(@Nullable JsonElement json, @Nullable Type typeOfT,
			@Nullable JsonDeserializationContext context) throws JsonParseException {
		JamaRestBaseResponse restBase = new JamaRestBaseResponse();

		// A null element fails here; a non-object element such as an array makes getAsJsonObject
		// throw.
		JsonObject jsonObject = Preconditions.checkNotNull(json).getAsJsonObject();

		JsonElement dataElement = jsonObject.get("data");

		// the data element may be missing or null
		if (dataElement != null && !dataElement.isJsonNull()) {
			// When data is absent, both data fields of the response stay unset and callers must
			// handle that.
			deserializeDataElement(dataElement, restBase);
		}
		return restBase;
	}

	private void deserializeDataElement(JsonElement dataElement, JamaRestBaseResponse restBase) {
		// The shape decides the type: an array becomes JamaRestApiVersion values, anything else,
		// including primitives, goes through JamaRestData.
		if (dataElement.isJsonArray()) {
			// arrays are deserialized as API versions
			JamaRestApiVersion[] dataArray = new Gson().fromJson(dataElement,
					new TypeToken<JamaRestApiVersion[]>() {
					}.getType());
			restBase.setDataArray(dataArray);
		} else {
			// everything else is represented by a JamaRestData object
			JamaRestData dataObject = new Gson().fromJson(dataElement,
					new TypeToken<JamaRestData>() {
					}.getType());
			restBase.setDataObject(dataObject);
		}
	}
}
