/**
 * Turns off the non-null default for the types in this package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.microsoft.projectserver.model.soap;

import org.eclipse.jdt.annotation.NonNullByDefault;
