/**
 * Makes this package's types non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.exception;

import org.eclipse.jdt.annotation.NonNullByDefault;
