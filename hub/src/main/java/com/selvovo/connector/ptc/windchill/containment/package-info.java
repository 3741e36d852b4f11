/**
 * Treats unannotated parameters, returns and fields in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.windchill.containment;

import org.eclipse.jdt.annotation.NonNullByDefault;
