/*
 * Right-angle rotations, each carrying its angle in degrees from 0 to 270.
 */
package com.cyvinia.scan.manager.plugin

enum class RotateType(val angle: Int) {
    ANGLE_0(0),
    ANGLE_90(90),
    ANGLE_180(180),
    ANGLE_270(270);
}
