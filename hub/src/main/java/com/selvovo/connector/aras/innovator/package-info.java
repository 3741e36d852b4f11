@NonNullByDefault
package com.selvovo.connector.aras.innovator;

import org.eclipse.jdt.annotation.NonNullByDefault;
