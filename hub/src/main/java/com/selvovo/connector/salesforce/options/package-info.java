/**
 * Non-null by default; nullable values are marked explicitly in this package.
 */
@NonNullByDefault
package com.selvovo.connector.salesforce.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
