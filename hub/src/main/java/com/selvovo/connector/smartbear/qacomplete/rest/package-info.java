/**
 * Types in this package default to non-null under Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.smartbear.qacomplete.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
