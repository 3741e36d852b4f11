/**
 * Parameters and returns in this package are non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.leankit.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
