/**
 * Parameters and returns in this package count as non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.artifactevent.sql.serialization;

import org.eclipse.jdt.annotation.NonNullByDefault;
