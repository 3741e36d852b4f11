@NonNullByDefault
package com.selvovo.hub.route;

import org.eclipse.jdt.annotation.NonNullByDefault;
