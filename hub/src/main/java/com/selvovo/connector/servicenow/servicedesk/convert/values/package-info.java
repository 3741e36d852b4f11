/**
 * All types in this package are non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
