/**
 * Makes parameters, return values and fields in this package non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.openid.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
