/**
 * Makes every type in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.tricentis.tosca.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
