/**
 * Parameters and returns in this package are non-null unless marked nullable.
 */
@NonNullByDefault
package com.selvovo.hub.configuration;

import org.eclipse.jdt.annotation.NonNullByDefault;
