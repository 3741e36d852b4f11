/**
 * Marks every type in the migration package as non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
