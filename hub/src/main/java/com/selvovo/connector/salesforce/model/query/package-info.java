/**
 * Turns off the non-null default, so unannotated types in this package may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.salesforce.model.query;

import org.eclipse.jdt.annotation.NonNullByDefault;
