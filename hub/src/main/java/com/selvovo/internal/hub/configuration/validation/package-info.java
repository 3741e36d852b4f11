/**
 * Parameters and returns in this package are non-null unless annotated, which is why absent values
 * use Optional.
 */
@NonNullByDefault
package com.selvovo.internal.hub.configuration.validation;

import org.eclipse.jdt.annotation.NonNullByDefault;
