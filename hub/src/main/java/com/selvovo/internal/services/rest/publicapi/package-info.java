@NonNullByDefault
package com.selvovo.internal.services.rest.publicapi;

import org.eclipse.jdt.annotation.NonNullByDefault;
