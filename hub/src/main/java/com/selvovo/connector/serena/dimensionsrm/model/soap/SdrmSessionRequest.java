/*
 * Base for requests that carry a session id, storing it in the sessionId element that precedes
 * each subclass's own fields.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.jdt.annotation.NonNull;

@XmlType
public abstract class SdrmSessionRequest extends SdrmRequest implements SdrmSessionHolder {

    /**
     * Until setSessionId is called this is null, and being required and nillable it still
     * marshals, as an xsi:nil sessionId element.
     */
    @XmlElement(name = "sessionId", required = true, nillable = true)
    private String sessionId;

    @Override
    public void setSessionId(@NonNull String value) {
        this.sessionId = value;
    }
}
