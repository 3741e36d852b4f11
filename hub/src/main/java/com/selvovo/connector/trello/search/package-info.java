/**
 * Applies Eclipse's non-null default to declarations in this search package.
 */
@NonNullByDefault
package com.selvovo.connector.trello.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
