/**
 * Disables the package-wide non-null default, so unannotated types carry no null contract.
 */
@NonNullByDefault(false)
package com.selvovo.connector.qasymphony.qtestmanager.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
