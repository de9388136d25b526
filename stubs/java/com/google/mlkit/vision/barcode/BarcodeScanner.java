package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ML Kit's BarcodeScanner (com.google.mlkit:barcode-scanning, not served here; its
 * detector runs on a device): process() decodes the picture with ZXing (served) and answers the
 * barcode found, or an empty list. A bitmap (a picture file, a JPEG frame) is read through its
 * pixels, a YUV_420_888 camera frame through its luminance plane.
 */
public class BarcodeScanner {

    /**
     * The options are ignored, so every format that ZXing's reader knows is tried.
     */
    BarcodeScanner(BarcodeScannerOptions options) {
    }

    public Task<List<Barcode>> process(InputImage image) {
        List<Barcode> barcodes = new ArrayList<>();
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        try {
            // At most one barcode is added, the first that ZXing's reader decodes, while ML Kit
            // lists every barcode it detects in the picture.
            barcodes.add(new Barcode(reader.decode(new BinaryBitmap(new HybridBinarizer(luminance(image))))));
        } catch (ReaderException e) {
            // no barcode in the picture
        }
        return Tasks.forResult(barcodes);
    }

    public void close() {
    }

    private static LuminanceSource luminance(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        }
        Image.Plane plane = image.getMediaImage().getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] luma = new byte[buffer.remaining()];
        buffer.get(luma);
        return new PlanarYUVLuminanceSource(luma, plane.getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
    }
}
