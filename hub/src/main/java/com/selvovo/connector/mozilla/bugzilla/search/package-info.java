/**
 * Makes types in this package non-null by default for null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
