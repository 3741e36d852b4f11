/**
 * Makes non-null the default for references in this package's types.
 */
@NonNullByDefault
package com.selvovo.connector.planview.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
