/*
 * Base for attachment-like records; it adds an in-memory flag marking records that came from
 * email, never read from or written to JSON.
 */
package com.selvovo.connector.salesforce.model;

import com.google.gson.annotations.Expose;

public abstract class SalesforceAnyAttachmentObject extends SalesforceObject {
	@Expose(serialize = false, deserialize = false)
	private boolean fromEmail = false;

	public void markAsFromEmail() {
		this.fromEmail = true;
	}

	public boolean isFromEmail() {
		return fromEmail;
	}
}
