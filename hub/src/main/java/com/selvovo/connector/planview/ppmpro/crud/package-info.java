@NonNullByDefault
package com.selvovo.connector.planview.ppmpro.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
