/**
 * Makes types in this package non-null unless annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.zendesk.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
