/**
 * Makes parameters, returns and fields in this package non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.hub.artifactevent;

import org.eclipse.jdt.annotation.NonNullByDefault;
