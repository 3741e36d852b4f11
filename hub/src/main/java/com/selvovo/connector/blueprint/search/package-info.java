/**
 * Makes Eclipse null analysis treat every unannotated type in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.blueprint.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
