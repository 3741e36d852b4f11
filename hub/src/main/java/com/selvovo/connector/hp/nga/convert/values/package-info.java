/**
 * Treats unannotated parameters, returns and fields in this package as non-null for Eclipse null
 * analysis.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
