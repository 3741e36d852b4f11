/**
 * Fields, parameters and return values in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.serena.dimensionsrm.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
