@NonNullByDefault
package com.selvovo.connector.aras.innovator.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
