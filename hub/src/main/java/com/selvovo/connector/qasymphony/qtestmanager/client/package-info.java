/**
 * Makes parameters, return values and fields in this package non-null unless they are annotated as
 * nullable.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.client;

import org.eclipse.jdt.annotation.NonNullByDefault;
