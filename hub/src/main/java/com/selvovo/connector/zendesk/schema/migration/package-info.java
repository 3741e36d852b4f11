/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.zendesk.schema.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
