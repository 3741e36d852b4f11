@NonNullByDefault
package com.selvovo.internal.hub.gateway.rest.transform;

import org.eclipse.jdt.annotation.NonNullByDefault;
