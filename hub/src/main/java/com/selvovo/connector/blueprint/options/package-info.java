/**
 * All types here are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.blueprint.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
