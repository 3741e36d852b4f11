/**
 * Makes types in this package non-null unless marked otherwise, for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
