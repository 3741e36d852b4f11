/**
 * Makes types in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.mapping.exceptions;

import org.eclipse.jdt.annotation.NonNullByDefault;
