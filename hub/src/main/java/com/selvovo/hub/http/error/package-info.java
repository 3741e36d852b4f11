/**
 * Switches off the package-wide Eclipse non-null default, so only explicit nullness annotations
 * apply.
 */
@NonNullByDefault(false)
package com.selvovo.hub.http.error;

import org.eclipse.jdt.annotation.NonNullByDefault;
