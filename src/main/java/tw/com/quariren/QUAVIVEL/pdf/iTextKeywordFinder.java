/*
 * Walks each page's text with iText's content parser, collecting the text and one position per
 * character side by side, then searches that text for the keyword. For each match it returns the
 * stored position of the match's last character. getAddImagePositionXY narrows this to the first
 * match.
 */
package tw.com.quariren.QUAVIVEL.pdf;

import com.itextpdf.awt.geom.Rectangle2D;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Finds where a keyword is written in a PDF, for iTextUtil's stamps and signature fields. A
 * position is {page (1-based), x, y}: the right end and the baseline of the keyword's last letter.
 */
public class iTextKeywordFinder {

    // every place the keyword is written, page by page
    public static ArrayList<float[]> findKeywordPostions(PdfReader reader, String keyword) throws IOException {
        ArrayList<float[]> positions = new ArrayList<>();
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            final StringBuilder text = new StringBuilder();
            final ArrayList<float[]> letters = new ArrayList<>();
            // The page number is copied into a final float because the listener can only capture
            // effectively final values.
            final float pageNumber = page;
            parser.processContent(page, new RenderListener() {
                @Override
                public void renderText(TextRenderInfo renderInfo) {
                    for (TextRenderInfo letter : renderInfo.getCharacterRenderInfos()) {
                        Rectangle2D box = letter.getBaseline().getBoundingRectange();
                        // A glyph's text can be longer than one character. Adding one position per
                        // character keeps letters index-aligned with text, so an index from
                        // indexOf picks the matching entry.
                        for (int i = 0; i < letter.getText().length(); i++) {
                            letters.add(new float[]{pageNumber, (float) box.getMaxX(), (float) box.getMinY()});
                        }
                        // Text runs are joined without separators, so a keyword split across runs
                        // or lines on the same page is still found.
                        text.append(letter.getText());
                    }
                }

                @Override
                public void beginTextBlock() {
                }

                @Override
                public void endTextBlock() {
                }

                @Override
                public void renderImage(ImageRenderInfo renderInfo) {
                }
            });
            // Searching again from at + 1 also counts overlapping matches: "aa" in "aaa" is found
            // at 0 and at 1. An empty keyword finds nothing.
            for (int at = text.indexOf(keyword); at >= 0 && keyword.length() > 0; at = text.indexOf(keyword, at + 1)) {
                // For a 3-letter keyword matched at index 5, this takes the entry at index 7.
                positions.add(letters.get(at + keyword.length() - 1));
            }
        }
        return positions;
    }

    // the first place the keyword is written, or {0, 0, 0} (no page) when it is not there
    public static float[] getAddImagePositionXY(PdfReader reader, String keyword) throws IOException {
        ArrayList<float[]> positions = findKeywordPostions(reader, keyword);
        // Page numbers start at 1, so page 0 marks that the keyword was not found.
        return positions.isEmpty() ? new float[]{0, 0, 0} : positions.get(0);
    }
}
