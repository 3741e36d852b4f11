/**
 * Marks types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.microsoft.projectserver.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
