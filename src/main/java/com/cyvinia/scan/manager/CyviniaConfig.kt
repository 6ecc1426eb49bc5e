package com.cyvinia.scan.manager

import com.cyvinia.annotations.CyviniaDsl

/**
 * Has no members; implementers only share the CyviniaDsl annotation.
 */
@CyviniaDsl
interface CyviniaConfig
