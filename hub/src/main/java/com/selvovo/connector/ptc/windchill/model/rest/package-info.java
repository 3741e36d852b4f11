/**
 * Switches off the non-null default here, so this package's fields and returns carry no non-null
 * default.
 */
@NonNullByDefault(false)
package com.selvovo.connector.ptc.windchill.model.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
