/**
 * Parameters and returns in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.planview.crud.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
