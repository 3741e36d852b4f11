/**
 * Makes non-null the default for Eclipse null analysis across this package.
 */
@NonNullByDefault
package com.selvovo.connector.aras.innovator.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
