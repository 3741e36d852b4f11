/**
 * Every parameter and return in this package is non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
