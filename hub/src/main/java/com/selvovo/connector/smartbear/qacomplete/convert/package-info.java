@NonNullByDefault
package com.selvovo.connector.smartbear.qacomplete.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
