/**
 * Makes types in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.collection.artifacts.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
