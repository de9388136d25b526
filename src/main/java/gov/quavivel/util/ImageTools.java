/*
 * Converts a camera Image with three planes (luma in plane 0, chroma in planes 1 and 2) into a
 * Bitmap. It first packs the pixels into an NV21 byte array, then has YuvImage compress that array
 * to JPEG at quality 85, and finally decodes the JPEG bytes back into a Bitmap. If the stream
 * throws an IOException, the method returns null.
 */
package gov.quavivel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ImageTools {

    public static Bitmap toBitmap(Image image){
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        int ySize = width * height;
        // NV21 holds full-size luma followed by interleaved chroma at half size in each direction.
        // For example, 640x480 gives 307200 + 2*320*240 = 460800 bytes; with odd sizes, integer
        // division drops the last chroma row or column.
        byte[] nv21 = new byte[ySize + 2 * chromaWidth * chromaHeight];
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Reads at an absolute index from the buffer's position, stepping by the row
                // stride and pixel stride so that row padding and interleaved layouts are skipped.
                // The buffer position itself is never moved.
                nv21[pos++] = yBuffer.get(yBuffer.position() + row * yRowStride + col * yPixelStride);
            }
        }
        int uRowStride = planes[1].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int vRowStride = planes[2].getRowStride();
        int vPixelStride = planes[2].getPixelStride();
        //U and V are swapped
        for (int row = 0; row < chromaHeight; row++) {
            for (int col = 0; col < chromaWidth; col++) {
                // NV21 expects each chroma pair as V then U, so plane 2 is written before plane 1
                // for every sample.
                nv21[pos++] = vBuffer.get(vBuffer.position() + row * vRowStride + col * vPixelStride);
                nv21[pos++] = uBuffer.get(uBuffer.position() + row * uRowStride + col * uPixelStride);
            }
        }
        Bitmap bitmap = null;
        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            yuv.compressToJpeg(new Rect(0, 0, yuv.getWidth(), yuv.getHeight()), 85, out);
            byte[] imageBytes = out.toByteArray();
            out.flush();
            out.close();
            // decodeByteArray returns null if the bytes cannot be decoded, so callers must handle
            // a null Bitmap on this path as well.
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (IOException e){
            return bitmap;
        }
        return bitmap;
    }
}
