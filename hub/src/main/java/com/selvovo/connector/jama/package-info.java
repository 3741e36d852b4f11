@NonNullByDefault
package com.selvovo.connector.jama;

import org.eclipse.jdt.annotation.NonNullByDefault;
