@NonNullByDefault
package com.selvovo.hub.scope;

import org.eclipse.jdt.annotation.NonNullByDefault;
