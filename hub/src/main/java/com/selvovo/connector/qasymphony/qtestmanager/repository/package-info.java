/**
 * Treats every unannotated type use in this package as non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
