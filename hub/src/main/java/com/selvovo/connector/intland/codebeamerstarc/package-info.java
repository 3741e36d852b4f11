/**
 * Makes types in this package non-null by default for null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.intland.codebeamerstarc;

import org.eclipse.jdt.annotation.NonNullByDefault;
