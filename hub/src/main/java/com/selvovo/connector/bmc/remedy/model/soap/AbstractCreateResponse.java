/*
 * Base for create responses, giving callers one getId accessor for the new record's identifier.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

public abstract class AbstractCreateResponse extends SoapBody {

	public abstract String getId();
}
