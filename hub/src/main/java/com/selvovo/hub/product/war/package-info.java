/**
 * Unannotated fields, parameters and return values in this package count as non-null to the
 * Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.product.war;

import org.eclipse.jdt.annotation.NonNullByDefault;
