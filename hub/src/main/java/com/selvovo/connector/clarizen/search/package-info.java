/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.clarizen.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
