/**
 * Parameters and returns in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.hub.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
