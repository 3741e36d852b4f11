/**
 * Turns off non-null-by-default analysis for the types in this model package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.intland.codebeamer.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
