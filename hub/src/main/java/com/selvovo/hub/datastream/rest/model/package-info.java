/**
 * Turns off the default non-null assumption for this package's REST model types.
 */
@NonNullByDefault(false)
package com.selvovo.hub.datastream.rest.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
