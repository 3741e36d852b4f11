/**
 * Makes parameters and return values in this package non-null unless they are annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.trello.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
