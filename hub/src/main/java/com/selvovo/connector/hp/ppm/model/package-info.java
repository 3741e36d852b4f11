/**
 * Switches off the non-null default for types in this package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.hp.ppm.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
