package com.shockwave.pdfium;

import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pdfium-android's PdfDocument (its library has only Android native code): an opened
 * document, here the size of each of its pages in pixels, read by {@link PdfiumCore}.
 */
public class PdfDocument {
    final List<Size> pageSizes = new ArrayList<>();

    /** The document's information; the viewer only hands it on. */
    public static class Meta {
    }

    /** An entry of the table of contents. */
    public static class Bookmark {
    }

    /** A link on a page (the stand-in finds none). */
    public static class Link {
    }
}
