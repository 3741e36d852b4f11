/**
 * Turns off the non-null default for this package's model classes.
 */
@NonNullByDefault(false)
package com.selvovo.connector.clarizen.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
