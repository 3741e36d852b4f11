/**
 * Applies Eclipse JDT non-null defaults to declarations in this migration package.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
