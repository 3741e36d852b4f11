package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Reads sys_attachment rows whose columns may come as value objects, such as {"link": ..., "value": ...}
 * or {"display_value": ..., "value": ...}: each such column is replaced by its "value" before the row is bound,
 * so typed columns like size_bytes read as plain values. Writing is unchanged.
 */
public class ServiceDeskAttachmentValueAdapterFactory implements TypeAdapterFactory {

	@Override
	public @Nullable <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Returning null makes Gson fall back to its usual adapter for every other type.
		if (!ServiceDeskAttachment.class.isAssignableFrom(type.getRawType())) {
			return null;
		}
		// getDelegateAdapter skips this factory, so binding through the delegate does not come
		// back into this read.
		TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
		return new TypeAdapter<T>() {

			@Override
			public void write(JsonWriter out, T value) throws IOException {
				delegate.write(out, value);
			}

			@Override
			public T read(JsonReader in) throws IOException {
				// The row is read as a tree first so that its columns can be rewritten before
				// binding.
				JsonElement tree = elementAdapter.read(in);
				// A JSON null or a non-object body goes to the delegate unchanged.
				if (tree != null && tree.isJsonObject()) {
					for (Map.Entry<String, JsonElement> column : tree.getAsJsonObject().entrySet()) {
						JsonElement value = column.getValue();
						// Object columns without a "value" key are left as they are. setValue on
						// the entry writes through to the row object.
						if (value.isJsonObject() && ((JsonObject) value).has("value")) {
							column.setValue(((JsonObject) value).get("value"));
						}
					}
				}
				return delegate.fromJsonTree(tree);
			}
		};
	}
}
