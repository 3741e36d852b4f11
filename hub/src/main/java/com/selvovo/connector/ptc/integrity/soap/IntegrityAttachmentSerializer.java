/*
 * Turns a String request payload into a UTF-8 HTTP entity labelled as XML text, and refuses any
 * other payload type.
 */
package com.selvovo.connector.ptc.integrity.soap;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.data.PlaintextSerializer;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * The IntegrityAttachmentSerializer serializes Integrity attachment request payloads as XML text.
 * 
 * 
 */
public class IntegrityAttachmentSerializer extends PlaintextSerializer {

    public HttpEntity serialize(Object payload) {
        Preconditions.checkNotNull(payload, "Payload must be non-null");
        // A non-String payload fails with IllegalArgumentException naming its class; a null
        // payload has already failed with NullPointerException.
        Preconditions.checkArgument(payload instanceof String, MessageFormat.format("Payload must be a String, but was {0}", payload
                .getClass().getName()));

        StringEntity entity = new StringEntity((String) payload, StandardCharsets.UTF_8);
        // Set after construction so the XML content type replaces the plain-text type the entity
        // starts with.
        entity.setContentType("text/xml; charset=utf-8");

        return entity;
    }

}
