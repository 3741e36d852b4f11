/*
 * Carries the four fields of a REST error body, documented for the OpenAPI schema as
 * ErrorResponse; the constructor requires each field to be non-null. The creation Date is copied
 * both on the way in and on the way out, so changes to the caller's Date or to a returned Date
 * never reach the stored time. The other fields are immutable strings.
 */
package com.selvovo.hub.http.error;

import com.google.common.base.Preconditions;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

@Schema(name = "ErrorResponse", description = "Provides details for errors that occurred while processing REST requests.")
public class RestErrorResponse {

	@Schema(description = "The date and time that the error was created.", required = true)
	private final Date created;

	@Schema(description = "A code that identifies the type of error that occurred.  Error codes can be cross-referenced against the user guide.", required = true)
	private final String code;

	@Schema(description = "A message that provides a summary of the error.", required = true)
	private final String message;

	@Schema(description = "A detailed message that adds further information to the message.  The contents of this message are formatted as HTML.", required = true)
	private final String detailedMessageHtml;

	public RestErrorResponse(Date created, String code, String message, String detailedMessageHtml) {
		// Copying through getTime means later changes to the caller's Date leave this response
		// unchanged.
		this.created = new Date(Preconditions.checkNotNull(created).getTime());
		this.code = Preconditions.checkNotNull(code);
		this.message = Preconditions.checkNotNull(message);
		this.detailedMessageHtml = Preconditions.checkNotNull(detailedMessageHtml);
	}

	public Date getCreated() {
		return new Date(this.created.getTime());
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDetailedMessageHtml() {
		return detailedMessageHtml;
	}
}
