/**
 * Everything in this package is non-null unless annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.blueprint.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
