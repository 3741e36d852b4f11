/**
 * Switches off the non-null default for all types in this SOAP model package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import org.eclipse.jdt.annotation.NonNullByDefault;
