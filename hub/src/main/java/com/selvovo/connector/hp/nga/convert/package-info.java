/**
 * Everything in this package is non-null unless marked nullable.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
