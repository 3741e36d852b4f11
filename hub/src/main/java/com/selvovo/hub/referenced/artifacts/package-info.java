/**
 * Everything in this package is treated as non-null unless marked nullable.
 */
@NonNullByDefault
package com.selvovo.hub.referenced.artifacts;

import org.eclipse.jdt.annotation.NonNullByDefault;
