@NonNullByDefault
package com.selvovo.connector.jama.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
