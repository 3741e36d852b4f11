@NonNullByDefault
package com.selvovo.internal.services.mapping;

import org.eclipse.jdt.annotation.NonNullByDefault;
