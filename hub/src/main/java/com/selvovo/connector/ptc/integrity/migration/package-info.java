/**
 * Makes parameters, returns and fields in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.integrity.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
