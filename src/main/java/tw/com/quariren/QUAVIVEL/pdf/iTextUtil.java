/*
 * Stamps an image onto chosen pages of a PDF and adds a visible, certifying digital signature,
 * with a probe that checks whether a PDF opens with a given password. The mergePDF overloads copy
 * every page through PdfCopy and draw a rotated, scaled image over the pages picked either by a
 * caller's position list or by iTextKeywordFinder. The sign overloads get a private key and chain
 * either from a BKS stream or from a KeyStore the caller has already loaded. They open the PDF in
 * append mode, place the signature box from the first position entry and write a detached SHA-256
 * CMS signature to the output stream. Position entries are float arrays read as [page, x, y]. All
 * methods are static and keep no mutable state between calls.
 */
package tw.com.quariren.QUAVIVEL.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.exceptions.InvalidPdfException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.itextpdf.text.pdf.security.ProviderDigest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;

public class iTextUtil {

    private static final byte[] ownerPasswordBytes = "OWNER_PASSWORD".getBytes();

    // result[0]: a password was supplied, result[1]: the PDF could be opened
    @SuppressWarnings("null")
    public static boolean[] isPdfEncrypted(byte[] pdfInByte, byte []pdfPassword){

        // When the read fails with an IOException other than BadPasswordException, the trace is
        // printed and the caller gets {false, false}.
        boolean[] result = { false, true };
        try {
            // Opening the reader is the probe itself: PdfReader throws BadPasswordException when
            // the file is encrypted and the password given doesn't unlock it, so reaching the next
            // line means the document opened.
            PdfReader reader = new PdfReader(pdfInByte, pdfPassword);
            reader.close();

            // result[0] reflects only whether a non-empty password was passed, not whether the
            // file is encrypted: an unencrypted file opened with a non-empty password still yields
            // {true, true}.
            if(pdfPassword != null && pdfPassword.length > 0) {
                result[0] = true;
                result[1] = true;
            } else {
                result[0] = false;
                result[1] = true;
            }
        } catch (BadPasswordException e) {
            // An encrypted file with a wrong or missing password yields {true, false}.
            result[0] = true;
            result[1] = false;
        } catch (MalformedURLException e) {
            // MalformedURLException is an IOException subclass caught ahead of it, so this path
            // leaves the initial {false, true}.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            result[1] = false;
        }
        return result;
    }


    //依指定的頁面與位置清單蓋印章圖片
    public static String mergePDF(
            byte[] pdfInByte,
            byte[] stampImageInByte,
            byte[] pdfPassword,
            ArrayList<float[]> ImagePositionList,
            OutputStream fos) {
        // Each list entry is read as [page, x, y] with a 1-based page; only [0] and [2] are used
        // here, because the stamp's x is always half the page width. The String returned is "" on
        // success or the caught exception's text.
        String error = "";
        try{
            Document document = new Document();
            PdfCopy copy = new PdfCopy(document, fos);
            // The Document must be open before PdfCopy can import or add pages.
            document.open();
            PdfReader reader = new PdfReader(pdfInByte, pdfPassword);
            // Makes the reader ignore the document's permission flags, so pages can be copied from
            // a file opened only with a user password.
            reader.unethicalreading = true;
            Image image = Image.getInstance(stampImageInByte);
            // scaleToFit keeps the aspect ratio within 48 by 104 points, e.g. a 200 by 100 image
            // scales by min(48/200, 104/100) = 0.24 to 48 by 24.
            image.scaleToFit(48, 104);
            // The rotation is in radians, so 1.5708 is about a quarter turn.
            image.setRotation( 1.5708F );
            int n = reader.getNumberOfPages();
            // pageIndex is incremented before use, so it runs 1..n, matching iText's 1-based page
            // numbers.
            for ( int pageIndex = 0; pageIndex < n; ) {
                ++pageIndex;
                PdfImportedPage importedPage = copy.getImportedPage(reader, pageIndex);
                for(float[] ipList : ImagePositionList){
                    // The (int) cast truncates, so 2.9 selects page 2. Each entry naming this page
                    // draws the image again, and entries whose page lies outside 1..n never match.
                    if(pageIndex == (int) ipList[0]){
                        PdfCopy.PageStamp stamp = copy.createPageStamp(importedPage);
                        PdfContentByte over = stamp.getOverContent();
                        // On a 595-point-wide page with y = 700, the image's lower-left corner
                        // lands at (297.5, 676).
                        image.setAbsolutePosition(reader.getPageSize((int) ipList[0]).getWidth() /2, ipList[2]-24);
                        over.addImage(image);
                        // alterContents commits the overlay to the imported page, and that has to
                        // happen before addPage writes the page out.
                        stamp.alterContents();
                    }
                }
                copy.addPage(importedPage);
            }

            // freeReader flushes the objects still held for this reader into the copy before the
            // reader is closed, and document.close finishes the output.
            copy.freeReader(reader);
            reader.close();
            document.close();
            // The empty string is returned on success; a caught failure returns the exception
            // text instead.
            return "";

        } catch (DocumentException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (InvalidPdfException e) {
            // InvalidPdfException and MalformedURLException are IOException subclasses, so they
            // must be caught before IOException for Java to accept them.
            e.printStackTrace();
            error = e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            error = e.toString();
        }
        return error;
    }


    public static String sign(
            byte[] pdfInByte,
            byte []pdfPassword,
            InputStream pfxis,
            String pfxAlias,
            String sp,
            String pp,
            ArrayList<float[]> ImagePositionList,
            OutputStream fos)
    {
        // Only the first entry of the list places the signature. The list must be non-empty:
        // get(0) on an empty list throws IndexOutOfBoundsException, which is not among the caught
        // types and reaches the caller.
        String error = "";
        try {
            KeyStore bks = KeyStore.getInstance("BKS");
            // BKS is the Bouncy Castle keystore type, so the JVM needs that provider registered.
            // sp unlocks the store here, and pp unlocks the key entry below.
            bks.load(pfxis, sp.toCharArray());

            PrivateKey pk = (PrivateKey) bks.getKey(pfxAlias, pp.toCharArray());

            Certificate[] chain = bks.getCertificateChain(pfxAlias);

            PdfReader reader = new PdfReader(pdfInByte, pdfPassword);
            // '\0' keeps the PDF version, null keeps the work in memory instead of a temp file,
            // and true appends the signature as an incremental update so the original bytes stay
            // intact.
            PdfStamper stamper = PdfStamper.createSignature(reader, fos, '\0', null, true);
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            // The box spans from half the page width to x = [1] and from 30 points below y = [2]
            // up to [2]. For example, {2, 500, 700} on a 595-wide page gives (297.5, 670)-(500,
            // 700) on page 2.
            appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(
                    reader.getPageSize((int)ImagePositionList.get(0)[0]).getWidth()/2,
                    ImagePositionList.get(0)[2]-30,
                    ImagePositionList.get(0)[1],
                    ImagePositionList.get(0)[2]),
                    (int)ImagePositionList.get(0)[0],
                    "醫事機構簽章");
            // Makes this a certification signature that permits no later changes to the document.
            appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);

            // The signing provider is the one that serves RSA KeyFactory first in the JVM's
            // provider list.
            KeyFactory fact = KeyFactory.getInstance("RSA");
            // No CRLs, OCSP responses or timestamp are embedded; size estimate 0 lets the library
            // pick its own estimate for the reserved signature space.
            MakeSignature.signDetached(
                    appearance,
                    new BouncyCastleDigest(),
                    new PrivateKeySignature(pk, DigestAlgorithms.SHA256, fact.getProvider().getName()),
                    chain,
                    null,
                    null,
                    null,
                    0,
                    MakeSignature.CryptoStandard.CMS);
            stamper.close();

            reader.close();
            // The empty string is returned on success; a caught failure returns the exception
            // text instead.
            return "";
        } catch (KeyStoreException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (CertificateException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (DocumentException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (GeneralSecurityException e) {
            // GeneralSecurityException comes after its subclasses KeyStoreException,
            // CertificateException, NoSuchAlgorithmException and UnrecoverableKeyException,
            // because Java rejects a superclass catch placed before its subclass.
            e.printStackTrace();
            error = e.toString();
        }
        return error;
    }

    //在關鍵字所在頁面蓋印章圖片
    public static String mergePDF(
            byte[] pdfInByte,
            byte[] stampImageInByte,
            byte[] pdfPassword,
            String searchString,
            OutputStream fos) {
        // Stamps at most one page, the one the keyword finder names. There is no early return, so
        // error staying "" signals success, the same contract as the list overload.
        String error = "";
        try{
            Document document = new Document();
            PdfCopy copy = new PdfCopy(document, fos);

            document.open();

            PdfReader reader = new PdfReader(pdfInByte, pdfPassword);

            reader.unethicalreading = true;

            float[] imagePositionXY;
            // Only indices 0 (page) and 2 (y) of the finder's result are read below.
            imagePositionXY = iTextKeywordFinder.getAddImagePositionXY(reader, searchString);

            Image image = Image.getInstance(stampImageInByte);
            image.scaleToFit(48, 104);
            image.setRotation( 1.5708F );

            int n = reader.getNumberOfPages();
            for ( int pageIndex = 0; pageIndex < n; ) {
                ++pageIndex;
                PdfImportedPage importedPage = copy.getImportedPage(reader, pageIndex);
                // A single position means only one page can match.
                if(pageIndex == (int)imagePositionXY[0]){
                    PdfCopy.PageStamp stamp = copy.createPageStamp(importedPage);
                    PdfContentByte over = stamp.getOverContent();
                    image.setAbsolutePosition(reader.getPageSize(pageIndex).getWidth() /2, imagePositionXY[2]-24);
                    over.addImage(image);
                    stamp.alterContents();
                }
                copy.addPage(importedPage);
            }

            copy.freeReader(reader);
            reader.close();
            document.close();

        } catch (DocumentException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (InvalidPdfException e) {
            e.printStackTrace();
            error = e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            error = e.toString();
        }
        return error;
    }

    public static void sign(
            byte[] pdfInByte,
            byte []pdfPassword,
            InputStream pfxis,
            String pfxAlias,
            String sp,
            String pp,
            String searchString,
            OutputStream fos)
    {
        // Follows the same flow as the String-returning overload, but failures are only printed,
        // so the caller gets no return value telling whether signing happened.
        try {
            KeyStore p12 = KeyStore.getInstance("BKS");
            p12.load(pfxis, sp.toCharArray());

            PrivateKey pk = (PrivateKey) p12.getKey(pfxAlias, pp.toCharArray());

            Certificate[] chain = p12.getCertificateChain(pfxAlias);

            PdfReader reader = new PdfReader(pdfInByte, pdfPassword);
            PdfStamper stamper = PdfStamper.createSignature(reader, fos, '\0', null, true);
            ArrayList<float[]> ImagePositionList;
            // The keyword search runs on the same reader after the stamper is created, and its
            // first hit places the signature.
            ImagePositionList = iTextKeywordFinder.findKeywordPostions(reader, searchString);

            // keyword not found: fall back to a fixed position on the first page
            if(ImagePositionList == null || ImagePositionList.size() <= 0){
                ImagePositionList = new ArrayList<float[]>();
                // The fallback entry is read like any other: page 1, x 10, y 10.
                ImagePositionList.add(new float[]{1,10,10});
            }

            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();

            appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(
                            reader.getPageSize((int)ImagePositionList.get(0)[0]).getWidth()/2,
                            ImagePositionList.get(0)[2]-30,
                            ImagePositionList.get(0)[1],
                            ImagePositionList.get(0)[2]),
                    (int)ImagePositionList.get(0)[0],
                    "醫事機構簽章");
            appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);

            KeyFactory fact = KeyFactory.getInstance("RSA");
            MakeSignature.signDetached(
                    appearance,
                    new BouncyCastleDigest(),
                    new PrivateKeySignature(pk, DigestAlgorithms.SHA256, fact.getProvider().getName()),
                    chain,
                    null,
                    null,
                    null,
                    0,
                    MakeSignature.CryptoStandard.CMS);
            stamper.close();

            reader.close();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    public static void sign(
            byte[] pdfInByte,
            byte []pdfPassword,
            KeyStore p12,
            String pfxAlias,
            String searchString,
            OutputStream fos)
    {
        try {
            // No protection parameter is passed, so this relies on the store handing out the entry
            // without a per-entry password; unlike the stream overloads, the KeyStore arrives
            // already loaded.
            KeyStore.Entry keyStoreEntry = p12.getEntry(pfxAlias, null);
            PrivateKey pk;
            if (keyStoreEntry instanceof KeyStore.PrivateKeyEntry) {
                pk = ((KeyStore.PrivateKeyEntry) keyStoreEntry).getPrivateKey();
            } else {
                pk = null;
            }

            Certificate[] chain = p12.getCertificateChain(pfxAlias);

            PdfReader reader = new PdfReader(pdfInByte, pdfPassword);
            PdfStamper stamper = PdfStamper.createSignature(reader, fos, '\0', null, true);
            ArrayList<float[]> ImagePositionList;
            // If the search finds nothing, the fixed first-page position below is used instead, as
            // in the stream-based keyword overload.
            ImagePositionList = iTextKeywordFinder.findKeywordPostions(reader, searchString);

            // keyword not found: fall back to a fixed position on the first page
            if(ImagePositionList == null || ImagePositionList.size() <= 0){
                ImagePositionList = new ArrayList<float[]>();
                ImagePositionList.add(new float[]{1,10,10});
            }
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(
                            reader.getPageSize((int)ImagePositionList.get(0)[0]).getWidth()/2,
                            ImagePositionList.get(0)[2]-30,
                            ImagePositionList.get(0)[1],
                            ImagePositionList.get(0)[2]),
                    (int)ImagePositionList.get(0)[0],
                    "醫事機構簽章");
            appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);

            KeyFactory fact = KeyFactory.getInstance("RSA");
            MakeSignature.signDetached(
                    appearance,
                    new BouncyCastleDigest(),
                    new PrivateKeySignature(pk, DigestAlgorithms.SHA256, fact.getProvider().getName()),
                    chain,
                    null,
                    null,
                    null,
                    0,
                    MakeSignature.CryptoStandard.CMS);

            stamper.close();

            reader.close();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    public static void sign(
            byte[] pdfInByte,
            byte []pdfPassword,
            KeyStore p12,
            String pfxAlias,
            ArrayList<float[]> ImagePositionList,
            OutputStream fos)
    {
        // Takes positions from the caller like the first sign overload but uses an already loaded
        // KeyStore. Like that overload, it needs a non-empty list because only get(0) is read.
        try {
            KeyStore.Entry keyStoreEntry = p12.getEntry(pfxAlias, null);
            PrivateKey pk;
            if (keyStoreEntry instanceof KeyStore.PrivateKeyEntry) {
                pk = ((KeyStore.PrivateKeyEntry) keyStoreEntry).getPrivateKey();
            } else {
                pk = null;
            }

            // This chain is embedded in the CMS signature together with the signer's certificate.
            Certificate[] chain = p12.getCertificateChain(pfxAlias);

            PdfReader reader = new PdfReader(pdfInByte, pdfPassword);
            PdfStamper stamper = PdfStamper.createSignature(reader, fos, '\0', null, true);

            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(
                            reader.getPageSize((int)ImagePositionList.get(0)[0]).getWidth()/2,
                            ImagePositionList.get(0)[2]-30,
                            ImagePositionList.get(0)[1],
                            ImagePositionList.get(0)[2]),
                    (int)ImagePositionList.get(0)[0],
                    "醫事機構簽章");
            appearance.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);

            KeyFactory fact = KeyFactory.getInstance("RSA");
            // Uses the same detached SHA-256 CMS call as the other overloads, so all three signing
            // paths produce the same kind of signature.
            MakeSignature.signDetached(
                    appearance,
                    new BouncyCastleDigest(),
                    new PrivateKeySignature(pk, DigestAlgorithms.SHA256, fact.getProvider().getName()),
                    chain,
                    null,
                    null,
                    null,
                    0,
                    MakeSignature.CryptoStandard.CMS);

            stamper.close();

            reader.close();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

}
