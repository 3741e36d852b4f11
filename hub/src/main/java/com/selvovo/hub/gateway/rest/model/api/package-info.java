/**
 * Turns off the Eclipse null analysis non-null default for this package.
 */
@NonNullByDefault(false)
package com.selvovo.hub.gateway.rest.model.api;

import org.eclipse.jdt.annotation.NonNullByDefault;
