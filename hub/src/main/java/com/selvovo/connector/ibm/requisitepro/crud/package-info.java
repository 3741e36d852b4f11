/**
 * Marks every type in this package non-null by default unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.ibm.requisitepro.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
