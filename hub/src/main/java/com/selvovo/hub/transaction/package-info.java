@NonNullByDefault
package com.selvovo.hub.transaction;

import org.eclipse.jdt.annotation.NonNullByDefault;
