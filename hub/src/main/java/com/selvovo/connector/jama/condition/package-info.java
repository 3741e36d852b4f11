@NonNullByDefault
package com.selvovo.connector.jama.condition;

import org.eclipse.jdt.annotation.NonNullByDefault;
