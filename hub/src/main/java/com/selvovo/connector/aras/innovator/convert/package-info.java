/**
 * Marks every type in this package non-null unless annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.aras.innovator.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
