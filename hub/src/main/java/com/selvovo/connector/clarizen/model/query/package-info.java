/**
 * Makes Eclipse null analysis treat unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.clarizen.model.query;

import org.eclipse.jdt.annotation.NonNullByDefault;
