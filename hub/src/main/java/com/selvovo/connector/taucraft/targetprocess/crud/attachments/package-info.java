/**
 * Makes every type in this package non-null by default under the Eclipse null annotations.
 */
@NonNullByDefault
package com.selvovo.connector.taucraft.targetprocess.crud.attachments;

import org.eclipse.jdt.annotation.NonNullByDefault;
