@NonNullByDefault
package com.selvovo.connector.jama.richtext;

import org.eclipse.jdt.annotation.NonNullByDefault;
