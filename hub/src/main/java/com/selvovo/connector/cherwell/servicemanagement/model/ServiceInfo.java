/*
 * Holds server details read from a JSON response: API and CSM version strings and a time zone,
 * whose base UTC offset is exposed as a signed string.
 */
package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.Preconditions.checkNotNull;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Collection of info about the server.
 */
public class ServiceInfo {

	@Nullable
	private String apiVersion;
	@Nullable
	private String csmVersion;
	/**
	 * Nested object of which only the BaseUtcOffset key is read.
	 */
	@Nullable
	private TimeZone timeZone;

	@Nullable
	public String getApiVersion() {
		return apiVersion;
	}

	@Nullable
	public String getCsmVersion() {
		return csmVersion;
	}

	@SuppressWarnings("unused")
	private static class TimeZone {
		@SerializedName("BaseUtcOffset")
		@Nullable
		private String baseUtcOffset;
	}

	/**
	 * Account for how server responds with timesZone info
	 *
	 * @return the String representation of the current utc offset
	 */
	@Nullable
	public String getUtcOffset() {
		// Returns null when the time zone or its offset is absent or empty, so callers must handle
		// a missing offset.
		if (timeZone == null || Strings.isNullOrEmpty(this.timeZone.baseUtcOffset)) {
			return null;
		}

		String offset = checkNotNull(this.timeZone).baseUtcOffset;
		// An unsigned offset gets a plus sign, so "05:00" becomes "+05:00", while "-08:00" is
		// returned unchanged.
		return isOffsetPrefixed(checkNotNull(offset)) ? offset : MessageFormat.format("+{0}", offset);
	}

	private boolean isOffsetPrefixed(final String offset) {
		return (checkNotNull(offset)).startsWith("-") || checkNotNull(offset).startsWith("+");
	}

}
