/**
 * Treats all unannotated types in this package as non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.trello.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
