/**
 * Makes parameters, returns and fields in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.integrity.containment;

import org.eclipse.jdt.annotation.NonNullByDefault;
