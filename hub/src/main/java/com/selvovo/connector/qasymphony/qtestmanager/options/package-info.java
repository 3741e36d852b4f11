/**
 * Makes parameters, return values and fields in this package non-null unless they are marked
 * Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
