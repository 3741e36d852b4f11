/**
 * Makes types in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.integrity.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
