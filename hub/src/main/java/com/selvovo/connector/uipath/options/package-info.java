/**
 * Makes parameters, return values and fields in this package non-null unless they are marked
 * nullable.
 */
@NonNullByDefault
package com.selvovo.connector.uipath.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
