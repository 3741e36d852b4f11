/**
 * Turns off Eclipse non-null-by-default analysis for this REST model package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.microsoft.projectserver.model.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
