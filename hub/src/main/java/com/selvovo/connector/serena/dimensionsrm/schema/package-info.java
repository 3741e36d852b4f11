/**
 * Makes parameters, return values and fields in this package non-null unless they are annotated
 * otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.serena.dimensionsrm.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
