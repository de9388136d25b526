package hospital.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Part of the hospital server replacement: the member area of {RS} (/MobileResource/users/...),
 * answered for the patient whose access token the request carries (401 invalid_token without
 * one). Visits and their prescriptions and the exam reports come from the {@link Store}; the
 * prescription QR codes and the trend charts are drawn from them. The account changes change the
 * signed-in account; ".../null" deletes it with its tokens.
 * - /users/visit; /users/drug24 (opddate, opdsect): the visit's prescription;
 * - /users/exam4 (all reports), exam41 (health checks), exam42 (a trend chart per test), exam5
 *   (groupcode, ordclnm: one test's values), exam33 (a health check's text), exam32 (a text report);
 * - /users/vito (the vital signs by type, newest first), /users/membervoucher (the member's vouchers);
 * - /users/memberChangePassword|Email|Mobile/value.
 */
final class Member {
    private static final String HEALTH_CHECK = "員工健康檢查";

    private Member() {
    }

    static void routes() {
        HospitalServer.route("/MobileResource/users/visit", e -> answer(e, Member::visit));
        HospitalServer.route("/MobileResource/users/drug24", e -> answer(e, Member::drug24));
        HospitalServer.route("/MobileResource/users/exam4", e -> answer(e, (x, a) -> reports(a, false)));
        HospitalServer.route("/MobileResource/users/exam41", e -> answer(e, (x, a) -> reports(a, true)));
        HospitalServer.route("/MobileResource/users/exam42", e -> answer(e, Member::charts));
        HospitalServer.route("/MobileResource/users/exam5", e -> answer(e, Member::trend));
        HospitalServer.route("/MobileResource/users/exam3[23]", Member::reportText);
        HospitalServer.route("/MobileResource/users/vito", e -> answer(e, Member::vitals));
        HospitalServer.route("/MobileResource/users/membervoucher", e -> answer(e, Member::vouchers));
        HospitalServer.route("/MobileResource/users/memberChange(Password|Email|Mobile)/[^/]*", e -> answer(e, Member::change));
    }

    interface Answer {
        Object of(Exchange e, Store.Account account) throws Exception;
    }

    private static void answer(Exchange e, Answer answer) throws Exception {
        Store.Account account = HospitalServer.store().tokens.get(String.valueOf(e.bearer()));
        if (account == null) {
            e.error(401, "invalid_token");
        } else {
            e.json(answer.of(e, account));
        }
    }

    private static String dashed(String day) {
        return LocalDate.parse(day, Store.DAY).toString();
    }

    private static Object visit(Exchange e, Store.Account account) {
        List<Map<String, Object>> visits = new ArrayList<>();
        for (Store.Visit v : HospitalServer.store().visits) {
            if (v.idNo.equalsIgnoreCase(account.username)) {
                visits.add(Map.of("DTPDEPT", v.section, "SECTNM", v.sectName, "DTPROOM", v.room, "DTPDOCNM", v.doctor, "DTPDATE", dashed(v.date)));
            }
        }
        Store.Patient patient = HospitalServer.store().patient(account.username);
        return Map.of("VISITS", visits, "BIRTH", patient == null ? "" : patient.birthday, "IDNO", account.username);
    }

    /** The prescription of the signed-in patient's visit on opddate in section opdsect. */
    private static Object drug24(Exchange e, Store.Account account) throws Exception {
        List<Map<String, Object>> records = new ArrayList<>();
        for (Store.Visit v : HospitalServer.store().visits) {
            if (!v.idNo.equalsIgnoreCase(account.username) || !v.date.equals(e.param("opddate")) || !v.section.equalsIgnoreCase(e.param("opdsect"))) continue;
            List<Map<String, Object>> drugs = new ArrayList<>();
            for (Store.Drug d : v.drugs) {
                Map<String, Object> drug = new LinkedHashMap<>();
                drug.put("uddrgno", d.code);
                drug.put("udarname", d.name);
                drug.put("udchines", d.chineseName);
                drug.put("udnhino", d.code);
                drug.put("arfqcyc", d.frequency);
                drug.put("uddscp", d.purpose);
                drug.put("arrouee", d.route);
                drug.put("aruniee", d.unit);
                drug.put("arroucc", d.route);
                drug.put("arunicc", d.unit);
                drug.put("udshape", "");
                drug.put("udpurp", d.purpose);
                drug.put("arnhdose", String.valueOf(d.dose));
                drug.put("arnhdqty", String.valueOf(d.quantity));
                drug.put("arnhdur", String.valueOf(d.days));
                drug.put("base64DrgImage1", "null");
                drugs.add(drug);
            }
            List<Map<String, Object>> epdatas = new ArrayList<>();
            if (!v.drugs.isEmpty()) {
                Map<String, Object> epdata = new LinkedHashMap<>();
                epdata.put("MedReqN", v.medReqN);
                epdata.put("HadReceived", v.received);
                String codes = v.drugs.stream().map(d -> d.code + "x" + d.quantity).collect(Collectors.joining(";"));
                epdata.put("QRCODES", List.of(qrCode(v.idNo + ";" + v.date + ";" + v.section + ";" + codes)));
                epdatas.add(epdata);
            }
            records.add(Map.of("EPDATAS", epdatas, "DRUGS", drugs, "ArsbDate", dashed(v.date)));
        }
        return Map.of("RECORDS", records);
    }

    /** The patient's vital signs in the four arrays BPP, BPM, HWS and TMP, each newest first, with their units. */
    private static Object vitals(Exchange e, Store.Account account) {
        Store.Patient patient = HospitalServer.store().patient(account.username);
        Map<String, List<Map<String, Object>>> vitos = new LinkedHashMap<>();
        for (String type : List.of("BPP", "BPM", "HWS", "TMP")) vitos.put(type, new ArrayList<>());
        List<Store.Vital> vitals = HospitalServer.store().vitals.stream().filter(v -> v.idNo().equalsIgnoreCase(account.username))
                .sorted((a, b) -> b.time().compareTo(a.time())).toList();
        for (Store.Vital v : vitals) {
            List<Map<String, Object>> list = vitos.get(v.type());
            Map<String, Object> vito = new LinkedHashMap<>();
            vito.put("HISID", patient == null ? "" : patient.chartNo);
            vito.put("IDNO", v.idNo());
            vito.put("CASENO", v.caseNo());
            vito.put("PBVSEQNO", String.valueOf(list.size() + 1));
            vito.put("PBTYPE", v.type());
            switch (v.type()) {
                case "BPP" -> {
                    vito.put("SYSTOLIC", v.values()[0]);
                    vito.put("DIASTOLIC", v.values()[1]);
                    vito.put("DIASTOLICUNIT", "mmHg");
                }
                case "BPM" -> {
                    vito.put("HEARTRATE", v.values()[0]);
                    vito.put("UNIT", "/min");
                }
                case "HWS" -> {
                    vito.put("HEIGHT", v.values()[0]);
                    vito.put("HEIGHTUNIT", "cm");
                    vito.put("WEIGHT", v.values()[1]);
                    vito.put("WEIGHTUNIT", "kg");
                }
                default -> {
                    vito.put("TEMPERATURE", v.values()[0]);
                    vito.put("UNIT", "℃");
                }
            }
            vito.put("VITOTIME", v.time());
            list.add(vito);
        }
        return Map.of("VITOS", vitos);
    }

    /** The member's vouchers; a missing title or text goes out as null. */
    private static Object vouchers(Exchange e, Store.Account account) {
        List<Map<String, Object>> vouchers = new ArrayList<>();
        for (Store.Voucher v : HospitalServer.store().vouchers) {
            if (!v.idNo().equalsIgnoreCase(account.username)) continue;
            Map<String, Object> voucher = new LinkedHashMap<>();
            voucher.put("voucherName", v.voucherName());
            voucher.put("title", v.title());
            voucher.put("context", v.context());
            voucher.put("comment", v.comment());
            voucher.put("callbackURL", v.callbackURL());
            vouchers.add(voucher);
        }
        return Map.of("VOUCHERS", vouchers);
    }

    private static String qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++)
            for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        return png(image);
    }

    private static String png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static List<Store.Report> reportsOf(Store.Account account) {
        return HospitalServer.store().reports.stream().filter(r -> r.idNo.equalsIgnoreCase(account.username)).toList();
    }

    private static Object reports(Store.Account account, boolean healthChecks) {
        Store.Patient patient = HospitalServer.store().patient(account.username);
        List<Map<String, Object>> reports = new ArrayList<>();
        for (Store.Report r : reportsOf(account)) {
            if (healthChecks && !HEALTH_CHECK.equals(r.examType)) continue;
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("IDNO", r.idNo);
            report.put("HISID", patient == null ? "" : patient.chartNo);
            report.put("CASENO", r.caseNo);
            report.put("RECNO", r.recNo);
            report.put("PARTNO", r.partNo);
            report.put("ORDERSEQ", r.orderSeq);
            report.put("EXAMNAME", r.examName);
            report.put("EXAMTYPE", r.examType);
            report.put("ORDERDATE", r.orderDate);
            report.put("REPORTDATE", r.reportDate);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.ReportItem i : r.items) {
                items.add(Map.of("ITEMID", i.id(), "ENAME", i.ename(), "CNAME", i.cname(), "VALUE", i.value(), "UNIT", i.unit(),
                        "REFERENCE", i.reference(), "VALUECOLOR", "black", "GROUPCODE", i.groupCode(), "ORDCLNAME", i.ordclname()));
            }
            report.put("ITEMS", items.isEmpty() ? null : items);
            reports.add(report);
        }
        return Map.of("REPORTS", reports);
    }

    /** The values of one test (groupcode, ordclnm) over the patient's reports, each dated by its report. */
    private static Object trend(Exchange e, Store.Account account) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Report r : reportsOf(account))
            for (Store.ReportItem i : r.items)
                if (i.groupCode().equals(e.param("groupcode")) && i.ordclname().equals(e.param("ordclnm")))
                    items.add(Map.of("ITEMID", r.reportDate, "VALUE", i.value()));
        return Map.of("REPORTS", List.of(Map.of("ITEMS", items)));
    }

    /** One trend chart per test of the patient's reports: its values in report order, drawn as a line with points. */
    private static Object charts(Exchange e, Store.Account account) throws Exception {
        Map<String, List<Float>> tests = new LinkedHashMap<>();
        for (Store.Report r : reportsOf(account))
            for (Store.ReportItem i : r.items) tests.computeIfAbsent(i.cname(), k -> new ArrayList<>()).add(Float.parseFloat(i.value()));
        List<Map<String, Object>> charts = new ArrayList<>();
        for (Map.Entry<String, List<Float>> test : tests.entrySet()) {
            List<Float> values = test.getValue();
            float min = values.stream().min(Float::compare).get(), max = values.stream().max(Float::compare).get();
            BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 400, 200);
            g.setColor(Color.BLUE);
            g.setStroke(new BasicStroke(2));
            int[] xs = new int[values.size()], ys = new int[values.size()];
            for (int i = 0; i < values.size(); i++) {
                xs[i] = 20 + (values.size() == 1 ? 180 : i * 360 / (values.size() - 1));
                ys[i] = 180 - (max == min ? 80 : Math.round((values.get(i) - min) / (max - min) * 160));
                g.fillOval(xs[i] - 4, ys[i] - 4, 8, 8);
            }
            g.drawPolyline(xs, ys, values.size());
            g.dispose();
            charts.add(Map.of("titlename", test.getKey(), "base64chart", png(image)));
        }
        return Map.of("REPORTS", charts);
    }

    /** exam33 (idno, hisid, chkdt = case number): a health check's text; exam32 (partno, ordseqcn = case number): a text report as Base64 HTML. */
    private static void reportText(Exchange e) throws Exception {
        Store.Account account = HospitalServer.store().tokens.get(String.valueOf(e.bearer()));
        if (account == null) {
            e.error(401, "invalid_token");
            return;
        }
        boolean exam33 = e.path.endsWith("33");
        String caseNo = e.param(exam33 ? "chkdt" : "ordseqcn");
        for (Store.Report r : reportsOf(account)) {
            if (r.text != null && r.caseNo.equals(caseNo) && (exam33 || r.partNo.equals(e.param("partno")))) {
                String html = "<h3>" + r.examName + "</h3><p>" + r.text + "</p>";
                e.text(exam33 ? html : Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
                return;
            }
        }
        e.text("");
    }

    /** Changes the signed-in account's password, e-mail or mobile; the value "null" deletes the account. */
    private static Object change(Exchange e, Store.Account account) {
        String what = e.path.replaceFirst(".*/memberChange(\\w+)/.*", "$1"), value = e.path.substring(e.path.lastIndexOf('/') + 1);
        Store store = HospitalServer.store();
        if (value.isEmpty()) return Map.of("SRESULT", "FALSE");
        if (value.equals("null") && !what.equals("Password")) {
            store.accounts.remove(account);
            store.tokens.values().removeIf(a -> a == account);
            store.refreshTokens.values().removeIf(a -> a == account);
        } else if (what.equals("Password")) {
            account.password = value;
        } else if (what.equals("Email")) {
            account.email = value;
        } else {
            account.mobile = value;
        }
        return Map.of("SRESULT", "TRUE");
    }
}
