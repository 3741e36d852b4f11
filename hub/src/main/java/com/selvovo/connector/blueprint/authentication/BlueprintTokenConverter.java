/*
 * Turns a login response into a BlueprintToken. It throws ConnectorException when the token or
 * expiration text is null or empty, or when the expiration cannot be parsed as an ISO date-time.
 */
package com.selvovo.connector.blueprint.authentication;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.connector.blueprint.model.BlueprintTokenResponse;

import java.text.MessageFormat;
import java.time.DateTimeException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

import org.eclipse.jdt.annotation.Nullable;

class BlueprintTokenConverter {
	private final BlueprintTokenResponse tokenResponse;

	BlueprintTokenConverter(BlueprintTokenResponse tokenResponse) {
		this.tokenResponse = tokenResponse;
	}

	BlueprintToken convert() {
		// Both fields are checked before any parsing, so an empty expiration reports "No usable
		// expiration" rather than a parse failure.
		validateNotNullOrEmpty(tokenResponse.getToken(), "token");
		validateNotNullOrEmpty(tokenResponse.getExpirationDateTime(), "expiration");

		ZonedDateTime expiry = getExpiry();
		// checkNotNull only narrows the nullable getter for null analysis; the validation above
		// already rejected null.
		return new BlueprintToken(Preconditions.checkNotNull(tokenResponse.getToken()),expiry);
	}

	private ZonedDateTime getExpiry() {
		String expirationDateTimeString = tokenResponse.getExpirationDateTime();

		try {
			TemporalAccessor result = DateTimeFormatter.ISO_DATE_TIME.parse(expirationDateTimeString);
			// ZonedDateTime.from needs a zone or offset in the parsed text, so a local date-time
			// without one fails here and is wrapped below.
			return ZonedDateTime.from(result);
		} catch (DateTimeException e) {
			throw new ConnectorException(MessageFormat.format("Unable to determine token expiry from expiration value [{0}]",
					expirationDateTimeString), e);
		}
	}

	private void validateNotNullOrEmpty(@Nullable String value, String label) {
		if (Strings.isNullOrEmpty(value)) {
			throw new ConnectorException(MessageFormat.format("No usable {0} was found.", label));
		}
	}
}
