package com.selvovo.artifacts.serialization.types;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes options as the array of their values.
 */
public class OptionsTypeAdapter extends AbstractTypeAdapter<Options> {
	private final Gson gson;

	public OptionsTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	protected void writeValue(JsonWriter writer, Options value) throws IOException {
		// Each option goes through whatever adapter the Gson instance holds for ValueWithLabel, so
		// the option format follows that adapter. No options give [].
		TypeAdapter<ValueWithLabel> adapter = gson.getAdapter(ValueWithLabel.class);
		writer.beginArray();
		for (ValueWithLabel option : value) {
			adapter.write(writer, option);
		}
		writer.endArray();
	}

	@Override
	protected Options readValue(JsonReader reader) throws IOException {
		TypeAdapter<ValueWithLabel> adapter = gson.getAdapter(ValueWithLabel.class);
		List<ValueWithLabel> values = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()) {
			values.add(adapter.read(reader));
		}
		reader.endArray();
		// Options are created in array order.
		return Options.create(values);
	}
}
