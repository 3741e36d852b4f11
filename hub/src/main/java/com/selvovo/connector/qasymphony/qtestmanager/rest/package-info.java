/**
 * Marks types in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
