/**
 * Makes non-null the default for unannotated types throughout the migration package.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
