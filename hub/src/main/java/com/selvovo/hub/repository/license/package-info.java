/**
 * Applies non-null as the default nullness throughout this package.
 */
@NonNullByDefault
package com.selvovo.hub.repository.license;

import org.eclipse.jdt.annotation.NonNullByDefault;
