/**
 * Marks every type in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.aras.innovator.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
