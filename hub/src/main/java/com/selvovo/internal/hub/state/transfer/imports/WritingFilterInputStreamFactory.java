/*
 * A Spring component that creates WritingFilterInputStream instances over the given input and
 * output streams. A null stream throws NullPointerException before anything is constructed.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import org.springframework.stereotype.Component;

@Component
public class WritingFilterInputStreamFactory {

    public WritingFilterInputStream create(InputStream inputStream, OutputStream outputStream) {
        return new WritingFilterInputStream(Preconditions.checkNotNull(inputStream),
                Preconditions.checkNotNull(outputStream));
    }

}
