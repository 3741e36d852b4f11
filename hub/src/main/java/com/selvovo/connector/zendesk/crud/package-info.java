/**
 * Makes type references in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.zendesk.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
