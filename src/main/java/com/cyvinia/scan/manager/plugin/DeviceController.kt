/*
 * Marker type that every capability lookup on CyviniaManager matches against.
 */
package com.cyvinia.scan.manager.plugin

interface DeviceController
