/**
 * Treats every type use in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.intland.codebeamerstarc.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
