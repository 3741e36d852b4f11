/**
 * Makes Eclipse null analysis treat this package's unannotated types as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.smartbear.qacomplete.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
