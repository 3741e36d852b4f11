/**
 * Makes declarations in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.servicenow.servicedesk.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
