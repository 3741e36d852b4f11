/**
 * Turns off the Eclipse default non-null assumption for this package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.planview.ppmpro.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
