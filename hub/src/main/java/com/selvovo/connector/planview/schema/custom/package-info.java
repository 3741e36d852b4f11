/**
 * Makes types in this package non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.planview.schema.custom;

import org.eclipse.jdt.annotation.NonNullByDefault;
