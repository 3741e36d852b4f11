/**
 * Parameters, returns and fields in this package are non-null unless marked nullable.
 */
@NonNullByDefault
package com.selvovo.connector.atlassian.jiraalign.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
