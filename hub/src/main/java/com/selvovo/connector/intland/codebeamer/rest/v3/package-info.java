/**
 * Parameters and returns in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.rest.v3;

import org.eclipse.jdt.annotation.NonNullByDefault;
