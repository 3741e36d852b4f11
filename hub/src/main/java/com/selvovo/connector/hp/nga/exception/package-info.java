/**
 * Applies Eclipse JDT non-null defaults to declarations in this exception package.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.exception;

import org.eclipse.jdt.annotation.NonNullByDefault;
