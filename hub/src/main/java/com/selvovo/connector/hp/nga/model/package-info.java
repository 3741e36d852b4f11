/**
 * Turns off the non-null default so model fields may stay null when a response omits them.
 */
@NonNullByDefault(false)
package com.selvovo.connector.hp.nga.model;

import org.eclipse.jdt.annotation.NonNullByDefault;

/*
 * This package contains classes that are used as part of the REST client. The fields in these classes are left
 * nullable.
 */
