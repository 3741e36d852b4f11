/*
 * Builds a context from any number of objects passed as varargs.
 */
package com.selvovo.hub.context;

public interface HubContextService {

	HubContext create(Object... objs);

}
