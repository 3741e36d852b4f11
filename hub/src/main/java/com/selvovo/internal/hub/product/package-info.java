@NonNullByDefault
package com.selvovo.internal.hub.product;

import org.eclipse.jdt.annotation.NonNullByDefault;
