/**
 * Makes parameters, return values and fields in this package non-null by default for Eclipse null
 * analysis.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.crud.gateway;

import org.eclipse.jdt.annotation.NonNullByDefault;
