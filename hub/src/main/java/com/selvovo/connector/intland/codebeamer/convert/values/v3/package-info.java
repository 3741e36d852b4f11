/**
 * Everything is non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import org.eclipse.jdt.annotation.NonNullByDefault;
