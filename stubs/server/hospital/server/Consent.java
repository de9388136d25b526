package hospital.server;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the hospital server replacement: the consent forms of the member area and the pages of
 * the self-assessment questionnaires.
 * - {RS}/users/contract: the signed-in patient's forms, with their signers in turn and where each
 *   signs; {RS}/users/contractpdfjson/JOB_ID: the form's PDF ({jobs:[{b64pdf}]}); posted with a
 *   b64pdf, the signed PDF of the signer whose turn it is: it must carry the signature on page 1,
 *   it is kept as the form, and the turn passes on (the form is COMPLETE after the last signer);
 *   {RS}/users/contractsign/JOB_ID: the form's web signing page (signDocUrl).
 * - /MobileWeb/findpatient: sid, the ID number encrypted as MD5.encrypt("m0.hospital.example",
 *   "YOUR_SECRET_KEY", idNo) and Base64'd again, to the patient's chart number (HISID);
 *   /QUES/q/pro/list?pId=HISID: that patient's questionnaire page.
 */
final class Consent {
    private Consent() {
    }

    static void routes() {
        HospitalServer.route("/MobileResource/users/contract", e -> answer(e, null));
        HospitalServer.route("/MobileResource/users/contractpdfjson/[^/]+", e -> answer(e, Consent::pdf));
        HospitalServer.route("/MobileResource/users/contractsign/[^/]+", e -> answer(e, Consent::signPage));
        HospitalServer.route("/MobileWeb/findpatient", Consent::findPatient);
        HospitalServer.route("/QUES/q/pro/list", Consent::questionnaires);
    }

    interface FormAnswer {
        void of(Exchange e, Store.Contract contract) throws Exception;
    }

    /** The list, or the form named by the path's last part, for the patient whose token the request carries. */
    private static void answer(Exchange e, FormAnswer form) throws Exception {
        Store.Account account = HospitalServer.store().tokens.get(String.valueOf(e.bearer()));
        if (account == null) {
            e.error(401, "invalid_token");
            return;
        }
        List<Map<String, Object>> jobs = new ArrayList<>();
        for (Store.Contract c : HospitalServer.store().contracts) {
            if (!c.idNo.equalsIgnoreCase(account.username)) {
                continue;
            }
            if (form != null && c.jobId.equals(e.path.substring(e.path.lastIndexOf('/') + 1))) {
                form.of(e, c);
                return;
            }
            jobs.add(job(e, c));
        }
        if (form != null) {
            e.error(404, "no such contract");
        } else {
            e.json(Map.of("result", true, "code", 0, "message", "OK", "jobs", jobs));
        }
    }

    private static Map<String, Object> job(Exchange e, Store.Contract c) {
        Store.Patient patient = HospitalServer.store().patient(c.idNo);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("JOB_ID", c.jobId);
        info.put("JOB_DOC_ID", "D" + c.jobId);
        info.put("JOB_STATUS", c.status());
        info.put("TEMP_ID", "T" + c.jobId);
        info.put("TEMP_NAME", c.name);
        info.put("CREATE_TIME", c.created);
        info.put("sectName", c.section);
        info.put("attr2", patient.chartNo);
        info.put("attr3", c.idNo);
        info.put("patientName", patient.name);
        List<Map<String, Object>> signs = new ArrayList<>(), blocks = new ArrayList<>();
        for (Store.Signer s : c.signers) {
            String status = s.signed ? "Signature Complete" : s == c.current() ? "Current Signer" : "Waiting";
            signs.add(Map.of("SIGN_SEQ", String.valueOf(s.seq), "SIGN_STATUS", status, "SIGNER_NAME", s.name, "SIGNER_ID", s.id, "SIGNBLOCK_ID", "B" + s.seq));
            blocks.add(Map.of("signblockName", s.name + "簽名", "signblockId", "B" + s.seq, "signerName", s.name, "pageNum", 1,
                    "lowerleft", s.lowerleft, "upperright", s.upperright, "signSeq", s.seq, "mustinput", true));
        }
        return Map.of("jobinfo", info, "signDocUrl", e.base() + "/MobileResource/users/contractsign/" + c.jobId,
                "jobsignhists", signs, "simpleSignBlocks", blocks, "simpleControls", List.of());
    }

    private static void pdf(Exchange e, Store.Contract contract) throws Exception {
        String signed = e.param("b64pdf");
        if (signed != null) {
            byte[] pdf = Base64.getDecoder().decode(signed);
            if (contract.current() == null || !imageOnFirstPage(pdf, contract.idNo)) {
                e.error(400, "not signed");
                return;
            }
            contract.pdf = pdf;
            contract.current().signed = true;
        }
        e.json(Map.of("jobs", List.of(Map.of("b64pdf", Base64.getEncoder().encodeToString(contract.pdf)))));
    }

    /** Whether the PDF opens (with the patient's ID number, should it be locked) and page 1 draws an image: the signature. */
    private static boolean imageOnFirstPage(byte[] pdf, String password) {
        try {
            PdfDictionary images = new PdfReader(pdf, password.getBytes()).getPageResources(1).getAsDict(PdfName.XOBJECT);
            return images != null && images.size() > 0;
        } catch (Exception notPdf) {
            return false;
        }
    }

    private static void signPage(Exchange e, Store.Contract contract) throws Exception {
        e.send(200, "text/html", "<html><body><h3>" + contract.name + "</h3><p>" + contract.section + "</p></body></html>");
    }

    /** A one-page PDF of the form. */
    static byte[] document(String jobId, String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph("Consent form " + jobId));
            document.add(new Paragraph("Signatures below."));
            document.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void findPatient(Exchange e) throws Exception {
        Store.Patient patient = null;
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest("m0.hospital.exampleYOUR_SECRET_KEY".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String sid = new String(Base64.getMimeDecoder().decode(String.valueOf(e.param("sid"))), StandardCharsets.UTF_8);
            patient = HospitalServer.store().patient(new String(cipher.doFinal(Base64.getMimeDecoder().decode(sid)), StandardCharsets.UTF_8));
        } catch (Exception undecodable) {
            // not a sid of this key: no patient
        }
        e.json(patient == null ? Map.of("SRESULT", "FALSE") : Map.of("SRESULT", "TRUE", "RECORDS", List.of(Map.of("HISID", patient.chartNo))));
    }

    private static void questionnaires(Exchange e) throws Exception {
        String pId = String.valueOf(e.param("pId"));
        boolean known = HospitalServer.store().patients.stream().anyMatch(p -> p.chartNo.equals(pId));
        e.send(known ? 200 : 404, "text/html", "<html><body><h3>自我評估量表</h3><p>" + (known ? "病歷號 " + pId + "：憂鬱量表、疼痛量表" : "查無病人") + "</p></body></html>");
    }
}
