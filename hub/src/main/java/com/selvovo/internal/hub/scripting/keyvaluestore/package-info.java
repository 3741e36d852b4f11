/**
 * Parameters and returns in this package are non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.scripting.keyvaluestore;

import org.eclipse.jdt.annotation.NonNullByDefault;
