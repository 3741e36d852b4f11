/**
 * Eclipse null analysis treats every type use in this package as non-null unless it is annotated
 * otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.sparxsystems.procloudserver.exception;

import org.eclipse.jdt.annotation.NonNullByDefault;
