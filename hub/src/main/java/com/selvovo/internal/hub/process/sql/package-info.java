/**
 * Parameters and returns in this package are non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.process.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
