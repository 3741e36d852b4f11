/**
 * In this package, unannotated type uses are non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
