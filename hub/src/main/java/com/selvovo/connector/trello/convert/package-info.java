/**
 * Unannotated types in this package are treated as non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.trello.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
