/**
 * Makes parameters, return values and fields in this package non-null unless they are annotated
 * otherwise.
 */
@NonNullByDefault
package com.selvovo.services.rest.filters;

import org.eclipse.jdt.annotation.NonNullByDefault;
