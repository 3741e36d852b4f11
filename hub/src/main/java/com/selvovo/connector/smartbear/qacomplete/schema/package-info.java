/**
 * Makes types in this schema package non-null by default for Eclipse JDT null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.smartbear.qacomplete.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
