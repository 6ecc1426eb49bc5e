/*
 * Empty interface that exists only to carry the CyviniaDsl annotation.
 */
package com.cyvinia.core.decode.internal;

import com.cyvinia.annotations.CyviniaDsl;

@CyviniaDsl
public interface CyviniaDslScope { }
