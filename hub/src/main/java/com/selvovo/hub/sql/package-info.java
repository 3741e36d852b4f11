/**
 * Makes unannotated types in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.hub.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
