/**
 * Makes non-null the default for types in this package.
 */
@NonNullByDefault
package com.selvovo.connector.git.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
