/**
 * Members here are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.internal.connector.microsoft.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
