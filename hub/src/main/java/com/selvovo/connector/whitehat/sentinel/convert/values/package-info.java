/**
 * Every type in this package is non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.whitehat.sentinel.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
