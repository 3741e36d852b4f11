/**
 * Unannotated parameters and returns in this package are treated as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.servicenow.servicedesk;

import org.eclipse.jdt.annotation.NonNullByDefault;
