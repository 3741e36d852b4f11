/**
 * Eclipse null analysis treats every unannotated type use in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.servicenow.servicedesk.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
