/**
 * Marks types in this package non-null by default for null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
