/**
 * Parameters and returns in this package are non-null unless marked.
 */
@NonNullByDefault
package com.selvovo.hub.logging.masking;

import org.eclipse.jdt.annotation.NonNullByDefault;
