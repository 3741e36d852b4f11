/**
 * Makes non-null the default for declarations in this package unless they are marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.salesforce.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
