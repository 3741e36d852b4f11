/**
 * Unannotated types in this package default to non-null for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.jama.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
