/**
 * Makes type references in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.search.v3;

import org.eclipse.jdt.annotation.NonNullByDefault;
