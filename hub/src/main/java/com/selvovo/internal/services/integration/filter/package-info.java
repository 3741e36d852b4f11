@NonNullByDefault
package com.selvovo.internal.services.integration.filter;

import org.eclipse.jdt.annotation.NonNullByDefault;
