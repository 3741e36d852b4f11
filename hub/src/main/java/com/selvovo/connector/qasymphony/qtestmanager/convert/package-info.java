/**
 * Makes types in the convert package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
