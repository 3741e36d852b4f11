/**
 * Treats unannotated types in this package as non-null for null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.model.wsdl;

import org.eclipse.jdt.annotation.NonNullByDefault;
