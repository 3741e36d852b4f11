/**
 * Parameters and returns default to non-null, so values that may be absent are wrapped with
 * Optional.ofNullable.
 */
@NonNullByDefault
package com.selvovo.connector.git.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
