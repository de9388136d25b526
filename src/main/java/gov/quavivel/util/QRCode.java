/*
 * Renders text as a QR code bitmap using ZXing. The QRCodeWriter's BitMatrix is mapped cell by
 * cell to opaque black or white ARGB pixels. The method returns null if encoding fails.
 */
package gov.quavivel.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCode
{
    // 二維碼顏色
    private static final int BLACK = 0xFF000000;
    // 背景顏色
    private static final int WHITE = 0xFFFFFFFF;

    // 二維條碼的圖形
    public static Bitmap textToImage(String text,int iWidth,int iHeight){
        BitMatrix bitMatrix;
        Bitmap bitmap=null;
        int[] pixels;

        // 1.生成BitMatrix(位矩阵)对象
        // 字符串内容、barcodeFormat（生成二维码），宽度、高度
        try {
            bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,iWidth, iHeight);
        } catch (IllegalArgumentException iae) {
            // Invalid arguments and encoding failures both end here and give null, because bitmap
            // is still unset at this point.
            return bitmap;
        } catch (WriterException e) {
            return bitmap;
        }
        // 2.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值
        iWidth=bitMatrix.getWidth();
        iHeight=bitMatrix.getHeight();
        // The size is reread from the matrix rather than taken from the arguments, because the
        // writer can return a different size. pixels is row-major, so in a 200-wide matrix point
        // (3,2) goes to index 2*200+3 = 403.
        pixels = new int[iWidth * iHeight];

        for (int y = 0; y < iHeight; y++){
            for (int x = 0; x < iWidth; x++){
                // bitMatrix.width 位矩阵的宽；x+y*width,表示第y行的第x个像素点
                if (bitMatrix.get(x, y)){
                    pixels[y * iWidth + x] = BLACK;//记录黑块信息
                }
                else{
                    pixels[y * iWidth + x] =WHITE ;
                }
            }
        }

        // 3.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值，并返回Bitmap对象
        bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_4444);
        // ARGB_4444 keeps 4 bits per channel, which still stores these pure black and white values
        // exactly; the stride equals the width because rows are packed back to back.
        bitmap.setPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);
        return bitmap;
    }


}
