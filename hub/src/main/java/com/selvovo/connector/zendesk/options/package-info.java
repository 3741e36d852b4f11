/**
 * Makes types in this package non-null unless annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.zendesk.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
