/**
 * Turns off the Eclipse non-null default for this package.
 */
@NonNullByDefault(false)
package com.selvovo.hub.http;

import org.eclipse.jdt.annotation.NonNullByDefault;
