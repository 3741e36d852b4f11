/**
 * Every type in this package is non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.sharepoint.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
