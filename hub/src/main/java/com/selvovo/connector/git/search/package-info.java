/**
 * Parameters, returns and fields in this package default to non-null.
 */
@NonNullByDefault
package com.selvovo.connector.git.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
