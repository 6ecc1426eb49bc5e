package com.cyvinia.scan.ui.common

/**
 * ScanViewConfig starts in CyviNia unless scanMode() sets another mode.
 */
enum class ScanMode {
    CyviNia,
    QRCode,
    Identify
}
