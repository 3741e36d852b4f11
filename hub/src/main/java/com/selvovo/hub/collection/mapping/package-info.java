/**
 * Makes parameters, return values and fields in this package non-null by default for Eclipse null
 * analysis.
 */
@NonNullByDefault
package com.selvovo.hub.collection.mapping;

import org.eclipse.jdt.annotation.NonNullByDefault;
