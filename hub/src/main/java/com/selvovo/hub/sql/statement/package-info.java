/**
 * Makes every type in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.sql.statement;

import org.eclipse.jdt.annotation.NonNullByDefault;
