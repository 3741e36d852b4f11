package com.selvovo.connector.leankit;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.connector.leankit.model.LeanKitCustomFieldValue;

import java.io.IOException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Type adapter class. Serializes custom field values, writing an explicit null when a value isn't defined.
 */
public class LeanKitCustomFieldValueTypeAdapter extends TypeAdapter<LeanKitCustomFieldValue> {

	/**
	 * Nulls are written explicitly so that a custom field can be cleared rather than left
	 * unchanged.
	 */
	@Override
	public void write(JsonWriter out, @Nullable LeanKitCustomFieldValue value) throws IOException {

		if (value == null) {
			out.nullValue();
		} else {
			out.beginObject();
			out.name("fieldId");
			out.value(value.getFieldId());
			out.name("value");
			if (value.getValue() == null) {
				// Null serialization is switched on only around this one value and then restored,
				// so other null fields stay omitted.
				out.setSerializeNulls(true);
				out.nullValue();
				out.setSerializeNulls(false);
			} else if (value.getValue() instanceof Double) {
				// Doubles stay numeric in JSON; all other types, such as Integer or Boolean,
				// become strings.
				out.value(((Double) value.getValue()));
			} else { // any other value is written as its String representation
				out.value(String.valueOf(value.getValue()));
			}
			out.endObject();
		}

	}

	/**
	 * Write-only adapter; reading a custom field value through it always throws.
	 */
	@Override
	public LeanKitCustomFieldValue read(@Nullable JsonReader in) throws IOException {
		throw new UnsupportedOperationException("Deserialization of LeankitCustomFieldValue not implemented.");
	}

}
