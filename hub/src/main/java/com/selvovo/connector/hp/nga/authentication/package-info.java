/**
 * Makes parameters, return values and fields in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
