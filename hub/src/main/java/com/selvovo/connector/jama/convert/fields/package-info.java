/**
 * Makes non-null the default for declarations in this package, under Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.jama.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
