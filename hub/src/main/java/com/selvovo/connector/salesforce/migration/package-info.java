/**
 * Every type in this package is non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.salesforce.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
