@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.model.v3;

import org.eclipse.jdt.annotation.NonNullByDefault;
