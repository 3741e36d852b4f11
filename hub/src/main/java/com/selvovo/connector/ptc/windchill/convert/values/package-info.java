/**
 * Treats types in this package as non-null unless marked otherwise, for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.windchill.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
