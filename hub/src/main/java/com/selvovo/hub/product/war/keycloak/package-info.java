@NonNullByDefault
package com.selvovo.hub.product.war.keycloak;

import org.eclipse.jdt.annotation.NonNullByDefault;
