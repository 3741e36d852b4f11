/**
 * Parameters and returns in this package are non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.services.sql.liquibase;

import org.eclipse.jdt.annotation.NonNullByDefault;
