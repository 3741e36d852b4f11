@NonNullByDefault
package com.selvovo.connector.planview.crud.retrieve;

import org.eclipse.jdt.annotation.NonNullByDefault;
