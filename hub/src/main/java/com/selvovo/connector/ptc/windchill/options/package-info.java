/**
 * Unannotated types in this package default to non-null.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.windchill.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
