/**
 * Turns off the non-null default for this package's binding beans.
 */
@NonNullByDefault(false)
package com.selvovo.connector.hp.ppm.model.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
