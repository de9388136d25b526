package hospital.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the hospital server replacement: bills and paid history, from {@link Store#bills}.
 * Unpaid bills: quavivel's finance/findBilList3 (by ID and birthday, or by chart number and
 * section from the kiosk slip), gandau's eBill/GetPayInfo (JSON) and the kiosk SOAP service's
 * GetPayInfo (tyvh at webreg.hospital-c.example, vhct at webreg.vhct.gov.tw). Paid history:
 * finance/hpppaylist (quavivel) and eBill/GetReceiptList (gandau); a paid bill's receipt page is
 * finance/hpptcbprint?fiscid=.
 */
final class Finance {
    private static final DateTimeFormatter BIRTHDATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    /** The app's bilType to the key of findBilList3's answer, in the order the app reads them. */
    private static final Map<Integer, String> KEYS = new LinkedHashMap<>();
    private static final Map<String, String> KIOSK_HOSTS = Map.of("webreg.hospital-c.example", "tyvh", "webreg.vhct.gov.tw", "vhct");

    static {
        KEYS.put(2, "data");
        KEYS.put(1, "opddata");
        KEYS.put(3, "phybdata");
        KEYS.put(4, "owedata");
        KEYS.put(5, "prebill");
        KEYS.put(7, "uagedata");
    }

    private Finance() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/finance/findBilList3", Finance::findBilList);
        HospitalServer.route("/MobileWeb/finance/hpppaylist", Finance::payList);
        HospitalServer.route("/MobileWeb/finance/hpptcbprint", Finance::receipt);
        HospitalServer.route("/eBill/GetPayInfo", Finance::eBillPayInfo);
        HospitalServer.route("/eBill/GetReceiptList", Finance::eBillReceiptList);
        HospitalServer.route("/kioskwebservice/KIOSKWebService\\.asmx", Finance::kiosk);
    }

    private static List<Store.Bill> bills(String hospital, Predicate<Store.Bill> which) {
        return HospitalServer.store().bills.stream().filter(b -> b.hospital.equals(hospital) && which.test(b)).toList();
    }

    private static String departmentName(String hospital, String section) {
        Store.Hospital h = HospitalServer.store().hospital(hospital);
        return h.departments.stream().filter(d -> d.code.equals(section)).map(d -> d.name).findFirst().orElse(section);
    }

    private static String dashed(String yyyyMMdd) {
        return LocalDate.parse(yyyyMMdd, Store.DAY).toString();
    }

    /** The patient with this ID whose birthday is the given one (yyyyMMdd), or null. */
    private static Store.Patient patient(String idNo, String birthday) {
        Store.Patient p = idNo == null ? null : HospitalServer.store().patient(idNo);
        return p != null && p.birthday.equals(birthday) ? p : null;
    }

    /**
     * A patient's unpaid quavivel bills, each type under the key the app reads for it (inpatient
     * "data" is one bill); "null" when there are none; status 1 with a message for an unknown patient.
     */
    private static void findBilList(Exchange e) throws Exception {
        Store.Patient p;
        Predicate<Store.Bill> which;
        if (e.param("hisid") != null) {
            String hisid = e.param("hisid"), sectid = e.param("sectid");
            p = HospitalServer.store().patients.stream().filter(x -> x.chartNo.equals(hisid)).findFirst().orElse(null);
            which = b -> b.section.equals(sectid);
        } else {
            String birthdate;
            try {
                birthdate = LocalDate.parse(String.valueOf(e.param("birthdate")), BIRTHDATE).format(Store.DAY);
            } catch (RuntimeException badDate) {
                birthdate = "";
            }
            p = patient(e.param("id"), birthdate);
            which = b -> true;
        }
        if (p == null) {
            e.json(Map.of("status", 1, "message", "查無病患資料，請確認身分證號及出生日期。"));
            return;
        }
        List<Store.Bill> unpaid = bills("quavivel", b -> !b.paid && b.idNo.equals(p.idNo) && which.test(b));
        if (unpaid.isEmpty()) {
            e.text("null");
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        KEYS.forEach((type, key) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Bill b : unpaid) {
                if (b.type == type) {
                    rows.add(billRow(b, p));
                }
            }
            if (!rows.isEmpty()) {
                answer.put(key, type == 2 ? rows.get(0) : rows);
            }
        });
        e.json(answer);
    }

    /** One bill with the fields every bill type reads (its section also stands for the ward). */
    private static Map<String, Object> billRow(Store.Bill b, Store.Patient p) {
        String name = departmentName(b.hospital, b.section);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("fiscid", b.fiscid);
        row.put("total_amount", b.amount());
        row.put("gender", sex(p.idNo));
        row.put("his_no", p.chartNo);
        row.put("idNo", p.idNo);
        row.put("discharge_date", dashed(b.date));
        row.put("section", b.section);
        row.put("arsbName", name);
        row.put("category", String.valueOf(b.type));
        row.put("case_no", b.fiscid);
        row.put("nursing_station", name);
        row.put("bed", "");
        row.put("pbilsn", b.fiscid);
        row.put("orderid", b.fiscid);
        row.put("chgYM", b.date.substring(0, 6));
        List<Map<String, Object>> details = new ArrayList<>();
        b.items.forEach((cname, amount) -> details.add(Map.of("cname", cname, "amount", amount)));
        row.put("recpt_detail", details);
        return row;
    }

    private static String transDatetime(Store.Bill b) {
        return b.paidAt != null ? b.paidAt : dashed(b.date) + " 00:00:00";
    }

    /** quavivel's paid bills of the last six months for the patient (idno, birthdate yyyyMMdd). */
    private static void payList(Exchange e) throws Exception {
        Store.Patient p = patient(e.param("idno"), e.param("birthdate"));
        if (p == null) {
            e.json(Map.of("isSuccess", "N", "message", "身分證號或出生日期錯誤。"));
            return;
        }
        String since = LocalDate.now(Store.ZONE).minusMonths(6).toString();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Bill b : bills("quavivel", b -> b.paid && b.idNo.equals(p.idNo) && transDatetime(b).compareTo(since) >= 0)) {
            list.add(Map.of("FiscId", b.fiscid, "OrderId", b.fiscid, "Amount", String.valueOf(b.amount()),
                    "TransDatetime", transDatetime(b), "SectCode", b.section, "SectName", departmentName(b.hospital, b.section)));
        }
        e.json(Map.of("isSuccess", "Y", "resultList", list));
    }

    /** The receipt page of a paid bill. */
    private static void receipt(Exchange e) throws Exception {
        String fiscid = e.param("fiscid");
        Store.Bill b = HospitalServer.store().bills.stream().filter(x -> x.paid && x.fiscid.equals(fiscid)).findFirst().orElse(null);
        if (b == null) {
            e.send(404, "text/html", "<html><body><p>查無收據。</p></body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h3>收據 ").append(b.fiscid).append("</h3><p>")
                .append(departmentName(b.hospital, b.section)).append(' ').append(dashed(b.date)).append("</p><table>");
        b.items.forEach((name, amount) -> html.append("<tr><td>").append(name).append("</td><td>").append(amount).append("</td></tr>"));
        html.append("</table><p>合計 ").append(b.amount()).append(" 元，繳費時間 ").append(transDatetime(b)).append("</p></body></html>");
        e.send(200, "text/html", html.toString());
    }

    /** gandau's unpaid bills of the patient (AccountID) or of one visit (ClinicNo) seen between BeginDate and EndDate. */
    private static void eBillPayInfo(Exchange e) throws Exception {
        JsonObject q = JsonParser.parseString(e.body).getAsJsonObject();
        String begin = q.get("BeginDate").getAsString(), end = q.get("EndDate").getAsString();
        String account = q.has("AccountID") ? q.get("AccountID").getAsString() : null;
        String clinic = q.has("ClinicNo") ? q.get("ClinicNo").getAsString() : null;
        List<Map<String, Object>> info = new ArrayList<>();
        for (Store.Bill b : bills("gandau", b -> !b.paid && (b.idNo.equalsIgnoreCase(String.valueOf(account)) || b.fiscid.equals(clinic))
                && b.date.compareTo(begin) >= 0 && b.date.compareTo(end) <= 0)) {
            Store.Patient p = HospitalServer.store().patient(b.idNo);
            List<Map<String, Object>> details = new ArrayList<>();
            b.items.forEach((name, amount) -> details.add(Map.of("AccountingCategoryChin", name, "PatientOwnAmount", amount)));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("BillRecNo", b.fiscid);
            row.put("ClinicNo", b.fiscid);
            row.put("NeedToPayAmount", b.amount());
            row.put("PatientOwnAmount", b.amount());
            row.put("ComeClinicDateString", b.date);
            row.put("ClinicDescription", departmentName(b.hospital, b.section));
            row.put("DeptDescription", departmentName(b.hospital, b.section));
            row.put("PatientInfo", Map.of("ChartNo", p.chartNo, "PersonID", p.idNo, "Sex", sex(p.idNo)));
            row.put("ReceiptPaymentDetailList", details);
            info.add(row);
        }
        e.json(Map.of("IsCorrect", true, "Code", 0, "SpecialInfo", info));
    }

    /** gandau's paid bills of the patient seen between BeginDate and EndDate. */
    private static void eBillReceiptList(Exchange e) throws Exception {
        JsonObject q = JsonParser.parseString(e.body).getAsJsonObject();
        String account = q.get("AccountID").getAsString(), begin = q.get("BeginDate").getAsString(), end = q.get("EndDate").getAsString();
        List<Map<String, Object>> info = new ArrayList<>();
        for (Store.Bill b : bills("gandau", b -> b.paid && b.idNo.equalsIgnoreCase(account) && b.date.compareTo(begin) >= 0 && b.date.compareTo(end) <= 0)) {
            info.add(Map.of("BillRecNo", b.fiscid, "ClinicNo", b.fiscid, "NeedToPayAmount", b.amount(),
                    "ComeClinicDateString", b.date, "ClinicDescription", departmentName(b.hospital, b.section)));
        }
        e.json(Map.of("IsCorrect", true, "SpecialInfo", info));
    }

    private static String sex(String idNo) {
        return idNo.charAt(1) == '1' ? "M" : idNo.charAt(1) == '2' ? "F" : "";
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /**
     * The kiosk SOAP service's GetPayInfo: the unpaid bills of the host's hospital for sAccountID
     * seen between BeginDate and EndDate, as KioskOutAccountInfo elements whose children come in
     * the order the app reads them by index.
     */
    private static void kiosk(Exchange e) throws Exception {
        String hospital = KIOSK_HOSTS.get(String.valueOf(e.header("Host")).replaceFirst(":\\d+$", ""));
        if (hospital == null || !String.valueOf(e.header("SOAPAction")).contains("GetPayInfo")) {
            e.send(500, "text/xml", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown service</faultstring></soap:Fault>"));
            return;
        }
        String account = element(e.body, "sAccountID"), begin = element(e.body, "BeginDate"), end = element(e.body, "EndDate");
        StringBuilder info = new StringBuilder();
        for (Store.Bill b : bills(hospital, b -> !b.paid && b.idNo.equalsIgnoreCase(account)
                && (begin.isEmpty() || b.date.compareTo(begin) >= 0) && (end.isEmpty() || b.date.compareTo(end) <= 0))) {
            Store.Patient p = HospitalServer.store().patient(b.idNo);
            Store.Department d = HospitalServer.store().hospital(hospital).departments.stream().filter(x -> x.code.equals(b.section)).findFirst().orElseThrow();
            info.append("<KioskOutAccountInfo><AMPMDecription>上午</AMPMDecription><ClinicDescription>").append(d.name)
                    .append("</ClinicDescription><ClinicNo>").append(b.fiscid).append("</ClinicNo><ComeClinicDateString>").append(b.date)
                    .append("</ComeClinicDateString><DeptDescription>").append(d.name).append("</DeptDescription><DoctorName>")
                    .append(d.doctors.get(0).name).append("</DoctorName><InsuranceInfo>健保</InsuranceInfo><NeedToPayAmount>").append(b.amount())
                    .append("</NeedToPayAmount><PatientClassDescription>一般</PatientClassDescription><PatientInfo><BornMMDD>")
                    .append(p.birthday.substring(4)).append("</BornMMDD><ChartNo>").append(p.chartNo).append("</ChartNo><EngName></EngName><Name>")
                    .append(p.name).append("</Name><PersonID>").append(p.idNo).append("</PersonID><PersonIDForDisPlay>")
                    .append(p.idNo, 0, 3).append("****").append(p.idNo.substring(7)).append("</PersonIDForDisPlay><Sex>").append(sex(p.idNo))
                    .append("</Sex></PatientInfo><BillRecNo>").append(b.fiscid).append("</BillRecNo><ReceiptPaymentDetailList>");
            b.items.forEach((name, amount) -> info.append("<KioskOutReceiptPayInfo><PaymentType>").append(name)
                    .append("</PaymentType><PaymentAmount>").append(amount).append("</PaymentAmount></KioskOutReceiptPayInfo>"));
            info.append("</ReceiptPaymentDetailList><LockYN>N</LockYN></KioskOutAccountInfo>");
        }
        e.send(200, "text/xml", envelope("<GetPayInfoResponse xmlns=\"http://tempuri.org/\"><GetPayInfoResult><IsCorrect>true</IsCorrect><SpecialInfo>"
                + info + "</SpecialInfo></GetPayInfoResult></GetPayInfoResponse>"));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }
}
