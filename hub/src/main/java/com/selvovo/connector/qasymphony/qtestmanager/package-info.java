/**
 * Makes parameters, return values and fields in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager;

import org.eclipse.jdt.annotation.NonNullByDefault;
