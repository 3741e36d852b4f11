/**
 * Turns off the non-null default for this package's model types.
 */
@NonNullByDefault(false)
package com.selvovo.hub.activity.metrics.rest.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
