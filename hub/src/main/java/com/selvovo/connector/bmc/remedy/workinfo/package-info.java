/**
 * Makes non-null the default for this package's types in Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.workinfo;

import org.eclipse.jdt.annotation.NonNullByDefault;
