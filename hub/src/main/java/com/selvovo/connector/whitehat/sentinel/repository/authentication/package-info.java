/**
 * Parameters and returns in this package are non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.whitehat.sentinel.repository.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
