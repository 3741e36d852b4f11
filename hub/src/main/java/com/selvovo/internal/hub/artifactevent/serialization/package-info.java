/**
 * Unannotated type uses in this package are treated as non-null.
 */
@NonNullByDefault
package com.selvovo.internal.hub.artifactevent.serialization;

import org.eclipse.jdt.annotation.NonNullByDefault;
