/**
 * Parameters, fields and return values in this package are non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.ptc.integrity.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
