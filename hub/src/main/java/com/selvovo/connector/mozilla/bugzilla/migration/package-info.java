/**
 * Unannotated types in this package default to non-null for Eclipse analysis.
 */
@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
