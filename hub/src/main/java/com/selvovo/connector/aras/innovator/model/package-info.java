/**
 * Types in this package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.aras.innovator.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
