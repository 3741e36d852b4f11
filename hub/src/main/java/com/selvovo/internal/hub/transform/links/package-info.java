@NonNullByDefault
package com.selvovo.internal.hub.transform.links;

import org.eclipse.jdt.annotation.NonNullByDefault;
