/*
 * Contract deciding whether a given context may be processed.
 */
package com.selvovo.hub.lifecycle;

import com.selvovo.hub.context.HubContext;

public interface ServiceGate {
	boolean canProcess(HubContext context);
}
