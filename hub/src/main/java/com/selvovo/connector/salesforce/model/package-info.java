/**
 * Turns the package non-null default off here, so model fields and getters may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.salesforce.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
