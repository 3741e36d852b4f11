/**
 * Unannotated parameters, returns and fields in this package count as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.trello.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
