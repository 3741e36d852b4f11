/**
 * Makes parameters, return values and fields in this package non-null by default, unless they are
 * annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.url;

import org.eclipse.jdt.annotation.NonNullByDefault;
