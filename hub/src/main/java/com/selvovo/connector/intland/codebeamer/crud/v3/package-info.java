/**
 * Eclipse null analysis treats unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.crud.v3;

import org.eclipse.jdt.annotation.NonNullByDefault;
