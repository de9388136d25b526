package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for pdfium-android's PdfiumCore, the page renderer under the PDF viewer: the
 * served library has only Android native code, which cannot run here, and a renderer is not
 * rebuilt. Opening a document hands on to iText, which reads the page count and page sizes (the
 * password is checked there too); rendering paints the page area white, without its content; pages have no links.
 */
public class PdfiumCore {
    private final int densityDpi;

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        PdfReader reader = new PdfReader(data, password == null ? null : password.getBytes());
        PdfDocument document = new PdfDocument();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            Rectangle size = reader.getPageSizeWithRotation(page);
            document.pageSizes.add(new Size(Math.round(size.getWidth() * densityDpi / 72), Math.round(size.getHeight() * densityDpi / 72)));
        }
        reader.close();
        return document;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return newDocument(in.readAllBytes(), password);
        }
    }

    public int getPageCount(PdfDocument document) {
        return document.pageSizes.size();
    }

    public long openPage(PdfDocument document, int pageIndex) {
        // No page is opened here; the index itself stands as the handle, where the library gives a
        // native page handle.
        return pageIndex;
    }

    public Size getPageSize(PdfDocument document, int index) {
        return document.pageSizes.get(index);
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    /**
     * The metadata and the table of contents come back empty, where the library reads the
     * document's information and outline.
     */
    public PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument document, int pageIndex) {
        return new ArrayList<>();
    }

    public void closeDocument(PdfDocument document) {
        document.pageSizes.clear();
    }
}
