@NonNullByDefault
package com.selvovo.internal.hub.health.rest.publicapi;

import org.eclipse.jdt.annotation.NonNullByDefault;
