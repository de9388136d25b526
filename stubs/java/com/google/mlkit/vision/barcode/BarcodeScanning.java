package com.google.mlkit.vision.barcode;

/**
 * Stand-in for ML Kit's barcode scanning entry point (com.google.mlkit:barcode-scanning, not served
 * here, and its detector needs a device): hands out a {@link BarcodeScanner} that decodes with ZXing.
 */
public class BarcodeScanning {

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
