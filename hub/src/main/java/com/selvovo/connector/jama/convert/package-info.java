@NonNullByDefault
package com.selvovo.connector.jama.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
