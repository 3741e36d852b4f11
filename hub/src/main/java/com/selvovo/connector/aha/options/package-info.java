/**
 * Everything in this package is non-null unless marked otherwise, which is why listOptions carries
 * Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.aha.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
