@NonNullByDefault
package com.selvovo.connector.smartbear.qacomplete;

import org.eclipse.jdt.annotation.NonNullByDefault;
