/*
 * Lays out a PDF's pages along one scroll axis. The constructor reads each page size once from
 * PdfiumCore, remembers the widest and tallest pages, then calls calculateLayout. calculateLayout
 * scales every page with PageSizeCalculator and fills the spacing, total length and page offset
 * values at zoom 1. Query methods multiply those stored values by the zoom level, so
 * calculateLayout must run again after the view size changes.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;

public final class PdfPageLayout {
    /** Lock object shared by all instances. */
    public static final Object LOCK = new Object();
    public final PdfiumCore pdfiumCore;
    public PdfDocument pdfDocument;
    public int pageCount = 0;
    public final FitPolicy fitPolicy;
    /**
     * Raw page sizes in page order; filled once and left unchanged by calculateLayout.
     */
    public final ArrayList pageSizes = new ArrayList();
    /**
     * Page sizes fitted to the view at zoom 1, rebuilt by calculateLayout; indexes match
     * pageSizes.
     */
    public final ArrayList scaledPageSizes = new ArrayList();
    public final SparseBooleanArray selectedPages = new SparseBooleanArray();
    public Size maxWidthSize = new Size(0, 0);
    public Size maxHeightSize = new Size(0, 0);
    public SizeF fitSize = new SizeF(0.0F, 0.0F);
    public SizeF fitSizeScaled = new SizeF(0.0F, 0.0F);
    /**
     * Start of each page along the scroll axis at zoom 1.
     */
    public final ArrayList pageOffsets = new ArrayList();
    public final ArrayList pageSpacings = new ArrayList();
    public float totalLength = 0.0F;
    public final boolean isVertical;
    public final int spacing;
    public final boolean autoSpacing;
    public final boolean fitEachPage;

    public PdfPageLayout(PdfiumCore pdfiumCore, PdfDocument pdfDocument, FitPolicy fitPolicy, Size viewSize, boolean isVertical, int spacing, boolean autoSpacing, boolean fitEachPage) {
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
        this.fitPolicy = fitPolicy;
        this.isVertical = isVertical;
        this.spacing = spacing;
        this.autoSpacing = autoSpacing;
        this.fitEachPage = fitEachPage;
        this.pageCount = pdfiumCore.getPageCount(pdfDocument);

        for (int i = 0; i < this.pageCount; ++i) {
            Size pageSize = pdfiumCore.getPageSize(this.pdfDocument, this.checkPageIndex(i));
            // Strict comparison keeps the first of equally wide pages, and starting from a 0 by 0
            // size keeps that zero size when every page has zero width.
            if (pageSize.width > this.maxWidthSize.width) {
                this.maxWidthSize = pageSize;
            }

            if (pageSize.height > this.maxHeightSize.height) {
                this.maxHeightSize = pageSize;
            }

            this.pageSizes.add(pageSize);
        }

        this.calculateLayout(viewSize);
    }

    public final int checkPageIndex(int pageIndex) {
        // Returns -1 for any index outside 0 to pageCount - 1, which the getters turn into a zero
        // offset or size.
        return pageIndex >= 0 && pageIndex < this.pageCount ? pageIndex : -1;
    }

    public final SizeF getFitSize() {
        return this.isVertical ? this.fitSizeScaled : this.fitSize;
    }

    /**
     * Counts pages whose zoomed start, less half their gap, lies before the offset, stopping at
     * the first that does not, and clamps the result to 0. With offsets 0 and 1010, spacing 10 and
     * zoom 1, offset 1200 gives page 1 and offset 0 gives page 0.
     */
    public final int findPageIndex(float factorialOffset, float zoomLevel) {
        int index = -1;

        for (int i = 0; i < this.pageCount && (float) ((Float) this.pageOffsets.get(i) * zoomLevel) - (this.autoSpacing ? (Float) this.pageSpacings.get(i) : (float) this.spacing) * zoomLevel / 2.0F < factorialOffset; ++i) {
            ++index;
        }

        return index >= 0 ? index : 0;
    }

    public final float getScaledPageLength(float zoomLevel, int pageIndex) {
        SizeF size = this.getPageSizeUnscaled(pageIndex);
        return (this.isVertical ? size.height : size.width) * zoomLevel;
    }

    public final float getPageOffset(float zoomLevel, int pageIndex) {
        int i = this.checkPageIndex(pageIndex);
        return i < 0 ? 0.0F : ((Float) this.pageOffsets.get(i)).floatValue() * zoomLevel;
    }

    /**
     * Returns the view-fitted size at zoom 1, or a new zero size for an out-of-range index.
     */
    public final SizeF getPageSizeUnscaled(int pageIndex) {
        int i = this.checkPageIndex(pageIndex);
        return i < 0 ? new SizeF(0.0F, 0.0F) : (SizeF) this.scaledPageSizes.get(i);
    }

    public final SizeF getScaledPageSize(float zoomLevel, int pageIndex) {
        SizeF size = this.getPageSizeUnscaled(pageIndex);
        return new SizeF(size.width * zoomLevel, size.height * zoomLevel);
    }

    /**
     * Half the difference between the fit size and the page on the cross axis, zoomed: a vertical
     * fit width of 1000, a page width of 800 and zoom 2 give 200.
     */
    public final float getPageCenterOffset(float zoomLevel, int pageIndex) {
        SizeF pd = this.getPageSizeUnscaled(pageIndex);
        return (this.isVertical ? this.getFitSize().width - pd.width : this.getFitSize().height - pd.height) * zoomLevel / 2.0F;
    }

    public final void calculateLayout(Size viewSize) {
        this.scaledPageSizes.clear();
        PageSizeCalculator calculator = new PageSizeCalculator(this.fitPolicy, this.maxWidthSize, this.maxHeightSize, viewSize, this.fitEachPage);
        this.fitSizeScaled = (SizeF) calculator.fitSizeScaled;
        this.fitSize = (SizeF) calculator.fitSize;

        for (Object item : this.pageSizes) {
            Size pageSize = (Size) item;
            Size targetSize = (Size) calculator.targetSize;
            SizeF scaledSize;
            if (pageSize.width > 0 && pageSize.height > 0) {
                // Either fit every page to the target size or scale it by the common ratio
                float maxWidth = calculator.fitEachPage ? targetSize.width : pageSize.width * calculator.widthRatio;
                float maxHeight = calculator.fitEachPage ? targetSize.height : pageSize.height * calculator.heightRatio;
                switch ((FitPolicy) calculator.fitPolicy) {
                    case HEIGHT:
                        scaledSize = PageSizeCalculator.fitHeight(pageSize, maxHeight);
                        break;
                    case BOTH:
                        scaledSize = PageSizeCalculator.fitBoth(pageSize, maxWidth, maxHeight);
                        break;
                    default:
                        scaledSize = PageSizeCalculator.fitWidth(pageSize, maxWidth);
                        break;
                }
            } else {
                // A page with a zero or negative dimension gets a zero size and is not fitted.
                scaledSize = new SizeF(0.0F, 0.0F);
            }
            this.scaledPageSizes.add(scaledSize);
        }

        int pageCount = this.pageCount;
        int spacingPx = this.spacing;
        boolean isVerticalScroll = this.isVertical;
        if (this.autoSpacing) {
            this.pageSpacings.clear();

            for (int i = 0; i < pageCount; ++i) {
                float pageLength = this.getScaledPageLength(1.0F, i);
                // Each gap is the view length left beside the page, never below 0, plus the fixed
                // spacing for all but the last page: view height 2000, page height 1500 and
                // spacing 10 give 510, or 500 for the last page.
                float size = Math.max(0.0F, (isVerticalScroll ? viewSize.height : viewSize.width) - pageLength);
                if (i < pageCount - 1) {
                    size += (float) spacingPx;
                }

                this.pageSpacings.add(size);
            }
        }

        float totalDocLength = 0.0F;

        // The total is every page length plus either each page's own gap or, without autoSpacing,
        // the fixed spacing between pages only.
        for (int i = 0; i < pageCount; ++i) {
            SizeF size = this.getPageSizeUnscaled(i);
            float pageLength = isVerticalScroll ? size.height : size.width;
            totalDocLength += pageLength;
            if (this.autoSpacing) {
                totalDocLength += (Float) this.pageSpacings.get(i);
            } else if (i < pageCount - 1) {
                totalDocLength += (float) spacingPx;
            }
        }

        this.totalLength = totalDocLength;
        this.pageOffsets.clear();

        float offset = 0.0F;
        for (int i = 0; i < pageCount; ++i) {
            SizeF size = this.getPageSizeUnscaled(i);
            float pageLength = isVerticalScroll ? size.height : size.width;
            // Each page is centred in its gap, with the first pulled back and the last pushed on
            // by half the spacing. With the gaps 510 and 500 and pages of 1500, page 0 starts at
            // 250, and page 1 at 500 / 2 + 2005 + 5 = 2260.
            if (this.autoSpacing) {
                float pageOffset = (Float) this.pageSpacings.get(i) / 2.0F + offset;
                if (i == 0) {
                    pageOffset -= (float) spacingPx / 2.0F;
                } else if (i == pageCount - 1) {
                    pageOffset += (float) spacingPx / 2.0F;
                }

                this.pageOffsets.add(pageOffset);
                offset = ((Float) this.pageSpacings.get(i)).floatValue() / 2.0F + pageLength + pageOffset;
            } else {
                this.pageOffsets.add(offset);
                // Pages follow each other with the fixed spacing: lengths of 1500 and spacing 10
                // give offsets 0, 1510 and 3020.
                offset = pageLength + (float) spacingPx + offset;
            }
        }
    }
}
