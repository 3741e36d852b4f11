/**
 * Makes parameters, returns and fields in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.integrity.comments;

import org.eclipse.jdt.annotation.NonNullByDefault;
