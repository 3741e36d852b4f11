/**
 * Unannotated types in this package are treated as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.sharepoint.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
