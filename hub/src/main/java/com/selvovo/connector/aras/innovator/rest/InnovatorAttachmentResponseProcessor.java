/*
 * Reads attachment responses as plain text instead of JSON.
 */
package com.selvovo.connector.aras.innovator.rest;

import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.data.PlaintextDeserializer;

public class InnovatorAttachmentResponseProcessor extends ResponseProcessor {
	public InnovatorAttachmentResponseProcessor() {
		super(new PlaintextDeserializer());
	}
}
