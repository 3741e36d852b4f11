/**
 * Makes non-null the default nullness for code in this package.
 */
@NonNullByDefault
package com.selvovo.internal.hub.integration.license;

import org.eclipse.jdt.annotation.NonNullByDefault;
