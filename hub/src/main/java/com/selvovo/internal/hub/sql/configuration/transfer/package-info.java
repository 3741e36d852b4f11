@NonNullByDefault
package com.selvovo.internal.hub.sql.configuration.transfer;

import org.eclipse.jdt.annotation.NonNullByDefault;
