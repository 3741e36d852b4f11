/**
 * Makes Eclipse null analysis treat every unannotated type in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.asana.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
