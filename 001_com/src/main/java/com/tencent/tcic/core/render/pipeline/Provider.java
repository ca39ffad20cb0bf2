/*
 * Generic contract for handing out a buffer of type T and taking one back.
 */
package com.tencent.tcic.core.render.pipeline;

public interface Provider<T> {
    T dequeueOutputBuffer();


    void enqueueOutputBuffer(T buffer);
}
