/**
 * Eclipse JDT null analysis treats unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.repository.v1;

import org.eclipse.jdt.annotation.NonNullByDefault;
