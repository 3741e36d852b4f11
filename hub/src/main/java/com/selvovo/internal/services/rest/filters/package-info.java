@NonNullByDefault
package com.selvovo.internal.services.rest.filters;

import org.eclipse.jdt.annotation.NonNullByDefault;
