/**
 * Unannotated parameters, returns and fields here are non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.windchill.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
