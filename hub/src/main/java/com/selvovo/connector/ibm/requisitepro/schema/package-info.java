/**
 * Eclipse null analysis treats unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.ibm.requisitepro.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
