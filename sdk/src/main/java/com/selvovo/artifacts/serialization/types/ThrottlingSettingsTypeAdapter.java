package com.selvovo.artifacts.serialization.types;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.io.IOException;
import java.time.Duration;

/**
 * Writes throttling settings as their rate and the length of their unit in milliseconds.
 */
public class ThrottlingSettingsTypeAdapter extends AbstractTypeAdapter<ThrottlingSettings> {
	private static final String RATE = "rate";
	/**
	 * The unit is stored as a plain millisecond count. A one-minute unit, for example, is written
	 * as 60000.
	 */
	private static final String UNIT = "unitMilliseconds";

	private final Gson gson;

	public ThrottlingSettingsTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	protected void writeValue(JsonWriter writer, ThrottlingSettings value) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.write(RATE, value.getRate());
		mapWriter.write(UNIT, value.getUnit().toMillis());
		writer.endObject();
	}

	@Override
	protected ThrottlingSettings readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		// The rate is stored as a long and narrowed back to int here.
		int rate = (int) mapReader.readLong(RATE);
		// Anything below a millisecond is lost on the round trip through toMillis.
		Duration unit = Duration.ofMillis(mapReader.readLong(UNIT));
		reader.endObject();
		return ThrottlingSettings.create(rate, unit);
	}
}
