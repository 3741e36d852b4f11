/*
 * Lets any object accept a session id through setSessionId, the one call SdrmSessionRequest and
 * other holders implement.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import org.eclipse.jdt.annotation.NonNull;

public interface SdrmSessionHolder {

    void setSessionId(@NonNull String value);

}
