/**
 * Marks the types in this package as non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.cherwell.servicemanagement.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
