/**
 * Makes types in this package non-null by default unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sql.liquibase;

import org.eclipse.jdt.annotation.NonNullByDefault;
