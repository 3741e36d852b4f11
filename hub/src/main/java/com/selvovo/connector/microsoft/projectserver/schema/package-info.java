/**
 * Declarations in this package are non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.projectserver.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
