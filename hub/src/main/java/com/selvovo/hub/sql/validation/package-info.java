/**
 * Makes types in this package non-null by default for null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.sql.validation;

import org.eclipse.jdt.annotation.NonNullByDefault;
