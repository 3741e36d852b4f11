/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
