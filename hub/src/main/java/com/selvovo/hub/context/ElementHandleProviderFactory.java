/*
 * Produces a set of element handle providers, each tied to one element class.
 */
package com.selvovo.hub.context;

import java.util.Set;

public interface ElementHandleProviderFactory {

	Set<ElementHandleProvider<?, ?>> create();
}
