/**
 * Makes this package's types non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.taucraft.targetprocess.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
