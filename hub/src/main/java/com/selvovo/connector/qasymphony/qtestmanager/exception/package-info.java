/**
 * Makes non-null the default for unannotated types throughout the exception package.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.exception;

import org.eclipse.jdt.annotation.NonNullByDefault;
