@NonNullByDefault
package com.selvovo.internal.services.error;

import org.eclipse.jdt.annotation.NonNullByDefault;
