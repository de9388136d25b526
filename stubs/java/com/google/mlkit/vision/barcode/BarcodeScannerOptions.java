package com.google.mlkit.vision.barcode;

/**
 * Stand-in for ML Kit's BarcodeScannerOptions (com.google.mlkit:barcode-scanning, not served here):
 * the default options, every barcode format.
 */
public class BarcodeScannerOptions {

    private BarcodeScannerOptions() {
    }

    public static class Builder {

        /**
         * Gives the default options only; this builder has no way to choose barcode formats,
         * unlike ML Kit's.
         */
        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions();
        }
    }
}
