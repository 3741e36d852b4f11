@NonNullByDefault
package com.selvovo.hub.configuration.transaction;

import org.eclipse.jdt.annotation.NonNullByDefault;
