/*
 * Converts java.util.Date to and from the strings Project Server uses in JSON, for use with Gson.
 * Reading accepts three forms: the /Date(millis)/ wrapper as epoch milliseconds, local timestamps
 * with or without milliseconds interpreted in the adapter's zone, and empty text or a year-one
 * timestamp meaning no date. Writing formats in the same zone with a numeric offset. The zone is
 * UTC by default, or the repository's configured time zone.
 */
package com.selvovo.connector.microsoft.projectserver.rest;

import com.google.common.base.Strings;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.connector.microsoft.projectserver.ProjectServerConstants;
import com.selvovo.connector.microsoft.projectserver.ProjectServerRepositorySchema;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerJsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
	private static final String DATE_TYPE_MARKER = "/Date(";
	private static final int DATE_TYPE_MARKER_LENGTH = DATE_TYPE_MARKER.length();
	private static final String DATE_TYPE_MARKER_END = ")/";
	private static final int DATE_TYPE_MARKER_END_LENGTH = DATE_TYPE_MARKER_END.length();
	
	private final TimeZone timeZone;
	
	public ProjectServerJsonDateAdapter() {
		this(ProjectServerConstants.TIME_ZONE_UTC);
	}
	
	public ProjectServerJsonDateAdapter(ArtifactRepository repository) {
		// The repository must have a TIMEZONE attribute. Its id is resolved with
		// TimeZone.getTimeZone, which falls back to GMT for an id it does not recognise.
		this(TimeZone.getTimeZone(repository.getAttributeChecked(ProjectServerRepositorySchema.TIMEZONE).getId()));
	}
	
	private ProjectServerJsonDateAdapter(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	@Nullable
	public Date deserialize(@Nullable JsonElement json, @Nullable Type typeOfT,
			@Nullable JsonDeserializationContext context) throws JsonParseException {
		return json == null ? null : deserialize(json.getAsJsonPrimitive().getAsString());
	}
	
	@Nullable
	public Date deserialize(@Nullable String value) {
		if (Strings.isNullOrEmpty(value)) {
			return null;
		}
		if (Objects.equals(value, "0001-01-01T00:00:00")) {
			// this value means a date is not set in ProjectServer
			return null;
		}
		// For "/Date(1500000000000)/", the 6-character prefix and 2-character suffix are stripped,
		// leaving 1500000000000 to parse as epoch millis. The result is an instant, so the
		// adapter's zone plays no part. Non-numeric content makes Long.parseLong throw
		// NumberFormatException.
		if (value.startsWith(DATE_TYPE_MARKER) && value.endsWith(DATE_TYPE_MARKER_END)) {
			Calendar calendar = Calendar.getInstance(ProjectServerConstants.TIME_ZONE_UTC);
			calendar.setTimeInMillis(Long.parseLong(value.substring(DATE_TYPE_MARKER_LENGTH,
																	value.length() - DATE_TYPE_MARKER_END_LENGTH)));
			return calendar.getTime();
		}
		// Any other text is read as a local timestamp in this adapter's zone. The same string can
		// therefore map to different instants in repositories with different zones.
		return Dates.newDatesBuilder()
					.withPatterns("yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss")
					.withTimeZone(timeZone)
					.create()
					.parse(value);
	}

	@Override
	public JsonElement serialize(@Nullable Date src, @Nullable Type typeOfSrc,
			@Nullable JsonSerializationContext context) {

		String stringValue = src == null ? null : serialize(src);

		return new JsonPrimitive(stringValue);
	}
	
	@Nullable
	private String serialize(Date date) {
		// The Z pattern appends the offset, such as +0200, so the written text still identifies
		// one instant even though it is formatted in local time.
		return Dates.newDatesBuilder()
				.withFormatPattern("yyyy-MM-dd'T'HH:mm:ssZ")
				.withTimeZone(this.timeZone)
				.create()
				.format(date);
	}
}
