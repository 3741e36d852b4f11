/*
 * Produces a set of element handle resolvers, each tied to one element class.
 */
package com.selvovo.hub.context;

import java.util.Set;

public interface ElementHandleResolverFactory {

	Set<ElementHandleResolver<?>> create();
}
