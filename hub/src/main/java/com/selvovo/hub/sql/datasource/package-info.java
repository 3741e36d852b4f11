/**
 * All types in this package are non-null unless they are annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.sql.datasource;

import org.eclipse.jdt.annotation.NonNullByDefault;
