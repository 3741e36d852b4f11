/**
 * Makes non-null the default for types in the main connector package.
 */
@NonNullByDefault
package com.selvovo.connector.planview.ppmpro;

import org.eclipse.jdt.annotation.NonNullByDefault;
