@NonNullByDefault
package com.selvovo.hub.configuration.spi;

import org.eclipse.jdt.annotation.NonNullByDefault;
