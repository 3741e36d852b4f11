@NonNullByDefault
package com.selvovo.hub.proxy;

import org.eclipse.jdt.annotation.NonNullByDefault;
