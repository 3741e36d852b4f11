@NonNullByDefault
package com.selvovo.internal.hub.transform.number;

import org.eclipse.jdt.annotation.NonNullByDefault;
