@NonNullByDefault
package com.selvovo.connector.planview.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
