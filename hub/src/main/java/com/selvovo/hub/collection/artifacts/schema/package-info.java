/**
 * Makes fields, parameters and return values in this package non-null by default for Eclipse null
 * analysis.
 */
@NonNullByDefault
package com.selvovo.hub.collection.artifacts.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
