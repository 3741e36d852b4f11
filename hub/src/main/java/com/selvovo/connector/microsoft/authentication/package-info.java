@NonNullByDefault
package com.selvovo.connector.microsoft.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
