@NonNullByDefault
package com.selvovo.internal.hub.transaction;

import org.eclipse.jdt.annotation.NonNullByDefault;
