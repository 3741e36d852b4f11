@NonNullByDefault
package com.selvovo.connector.openid.authentication.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
