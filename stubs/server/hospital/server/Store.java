package hospital.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the hospital server replacement: its data store, filled with seed data. Hospitals and
 * their departments, doctors and sessions; patients; sign-in accounts and the tokens issued to
 * them; bills. Handlers compute their answers from it, and tests read and change it directly
 * through {@link HospitalServer#store()}. Dates are yyyyMMdd strings in the hospital's zone.
 */
public final class Store {
    public static final ZoneId ZONE = ZoneId.of("Asia/Taipei");
    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    public static final class Hospital {
        public final String code, name, base;
        public final List<Department> departments = new ArrayList<>();

        public Hospital(String code, String name, String base) {
            this.code = code;
            this.name = name;
            this.base = base;
        }
    }

    /** A clinic department: its code (the app puts the session digit 0/1/2 before it), its name and its group in the department menu (queryMainClass_*). */
    public static final class Department {
        public final String code, name, group;
        public final List<Doctor> doctors = new ArrayList<>();
        /** The hospital area (HOSPAREA) its clinics are in: 1, or 2 for a city clinic that a test moves it to. */
        public String area = "1";

        public Department(String code, String name, String group) {
            this.code = code;
            this.name = name;
            this.group = group;
        }
    }

    public static final class Doctor {
        public final String id, name, room;
        public final List<Session> sessions = new ArrayList<>();

        public Doctor(String id, String name, String room) {
            this.id = id;
            this.name = name;
            this.room = room;
        }
    }

    /** One clinic session of a doctor: a day and a time slot (A morning, P afternoon, N evening). */
    public static final class Session {
        public final String date, timeFlag;
        public int capacity;
        /** The number the session's room calls now, 0 before it starts (the queue progress reads it; a test advances it). */
        public int current;

        public Session(String date, String timeFlag, int capacity) {
            this.date = date;
            this.timeFlag = timeFlag;
            this.capacity = capacity;
        }
    }

    public static final class Patient {
        public final String idNo, name, birthday, chartNo, phone;
        /** The query password a patient may set at the counter (ispwd/checkpwd); none by default. */
        public String password;

        public Patient(String idNo, String name, String birthday, String chartNo, String phone) {
            this.idNo = idNo;
            this.name = name;
            this.birthday = birthday;
            this.chartNo = chartNo;
            this.phone = phone;
        }
    }

    /** A member account of the sign-in service; the user name is the patient's ID number. */
    public static final class Account {
        public final String username;
        public String password;
        public final int seqNo;
        /** yyyy-MM-dd of the last change, sent as the token's claim-updatedt. */
        public String updated;
        /** Set by the member area's account changes. */
        public String email, mobile;

        public Account(String username, String password, int seqNo, String updated) {
            this.username = username;
            this.password = password;
            this.seqNo = seqNo;
            this.updated = updated;
        }
    }

    /** A bill; type is the app's bilType (1 outpatient, 2 inpatient, ...). Items map a fee name to its amount. */
    public static final class Bill {
        public final String hospital, idNo, fiscid, section, date;
        public final int type;
        public final Map<String, Integer> items = new LinkedHashMap<>();
        public boolean paid;
        /** When it was paid (yyyy-MM-dd HH:mm:ss), set with paid; the paid history and receipts show it. */
        public String paidAt;

        public Bill(String hospital, String idNo, String fiscid, int type, String section, String date) {
            this.hospital = hospital;
            this.idNo = idNo;
            this.fiscid = fiscid;
            this.type = type;
            this.section = section;
            this.date = date;
        }

        public int amount() {
            return items.values().stream().mapToInt(Integer::intValue).sum();
        }
    }

    /** A card payment order issued by finance/hppapikey: the bills it pays, for whom, and the mac the app must send back. */
    public static final class Order {
        public final String fiscid, hospital, idNo, mac;
        public final List<Bill> bills = new ArrayList<>();

        public Order(String fiscid, String hospital, String idNo, String mac) {
            this.fiscid = fiscid;
            this.hospital = hospital;
            this.idNo = idNo;
            this.mac = mac;
        }
    }

    /** An outpatient booking: a patient's place in one doctor's session; number is the place in the queue. */
    public static final class Booking {
        public final String hospital, idNo, date, timeFlag, section, room, doctorId;
        public final int number;
        /** A first visit (firstsave), and whether the patient asked for arrival pushes (gcmsave). */
        public boolean first, push;

        public Booking(String hospital, String idNo, String date, String timeFlag, String section, String room, String doctorId, int number) {
            this.hospital = hospital;
            this.idNo = idNo;
            this.date = date;
            this.timeFlag = timeFlag;
            this.section = section;
            this.room = room;
            this.doctorId = doctorId;
            this.number = number;
        }
    }

    /** A past outpatient visit of a patient (member area), with the drugs prescribed at it. */
    public static final class Visit {
        public final String hospital, idNo, date, section, sectName, room, doctor;
        public final List<Drug> drugs = new ArrayList<>();
        /** The pharmacy window and number where the drugs wait (e.g. "3012"), or null; whether they were collected. */
        public String medReqN;
        public boolean received;

        public Visit(String hospital, String idNo, String date, String section, String sectName, String room, String doctor) {
            this.hospital = hospital;
            this.idNo = idNo;
            this.date = date;
            this.section = section;
            this.sectName = sectName;
            this.room = room;
            this.doctor = doctor;
        }
    }

    /** One prescribed drug: a dose each time, taken at a frequency for some days, and the whole quantity. */
    public static final class Drug {
        public final String code, name, chineseName, frequency, route, unit, purpose;
        public final float dose, quantity;
        public final int days;

        public Drug(String code, String name, String chineseName, String frequency, String route, float dose, String unit, float quantity, int days, String purpose) {
            this.code = code;
            this.name = name;
            this.chineseName = chineseName;
            this.frequency = frequency;
            this.route = route;
            this.dose = dose;
            this.unit = unit;
            this.quantity = quantity;
            this.days = days;
            this.purpose = purpose;
        }
    }

    /**
     * An exam report: lab results with items, or a text report (imaging, or a health check when its
     * type is 員工健康檢查) fetched separately by its part number. Dates are yyyy-MM-dd HH:mm:ss.
     */
    public static final class Report {
        public final String idNo, caseNo, recNo, orderSeq, examName, examType, orderDate, reportDate, partNo, text;
        public final List<ReportItem> items = new ArrayList<>();

        public Report(String idNo, String caseNo, String recNo, String orderSeq, String examName, String examType, String orderDate, String reportDate, String partNo, String text) {
            this.idNo = idNo;
            this.caseNo = caseNo;
            this.recNo = recNo;
            this.orderSeq = orderSeq;
            this.examName = examName;
            this.examType = examType;
            this.orderDate = orderDate;
            this.reportDate = reportDate;
            this.partNo = partNo;
            this.text = text;
        }
    }

    /** One result line; groupCode and ordclname name the test across reports (its trend). */
    public record ReportItem(String id, String ename, String cname, String value, String unit, String reference, String groupCode, String ordclname) {
    }

    /**
     * A vital-sign reading (member area) taken at time (yyyy-MM-dd HH:mm:ss): type BPP (systolic,
     * diastolic mmHg), BPM (pulse /min), HWS (height cm, weight kg) or TMP (temperature ℃).
     */
    public record Vital(String idNo, String caseNo, String type, String time, float... values) {
    }

    /** A voucher of a member: its name, texts and the page (callbackURL) that redeems it. */
    public record Voucher(String idNo, String voucherName, String title, String context, String comment, String callbackURL) {
    }

    /** A referral clinic or pharmacy (MobileWeb/refhinfo): level 5 is a pharmacy, whose note tells its stock. */
    public record ReferralClinic(String hosNo, String name, String address, double lat, double lng, String phone, String sections, String level, String note) {
    }

    /** A named place that a referral search (refhinfo?area=) can name. */
    public record Place(String name, double lat, double lng) {
    }

    /** A shuttle bus's reported position (MobileWeb/map/location): willTo 1 heads to the MRT station, -1 to the hospital. */
    public record BusPosition(String busid, double lat, double lng, int willTo, java.time.LocalDateTime time) {
    }

    /** A consent form waiting on its signers in turn; pdf is the document as it stands (the last signed copy). */
    public static final class Contract {
        public final String jobId, idNo, name, section, created;
        public final List<Signer> signers = new ArrayList<>();
        public byte[] pdf;

        public Contract(String jobId, String idNo, String name, String section, String created) {
            this.jobId = jobId;
            this.idNo = idNo;
            this.name = name;
            this.section = section;
            this.created = created;
            this.pdf = Consent.document(jobId, name);
        }

        /** COMPLETE once every signer has signed. */
        public String status() {
            return signers.stream().allMatch(s -> s.signed) ? "COMPLETE" : "PROCESSING";
        }

        /** The first signer who has not signed, or null. */
        public Signer current() {
            return signers.stream().filter(s -> !s.signed).findFirst().orElse(null);
        }
    }

    /** One signer of a form (seq from 1) and the corners ("x,y") of the block on page 1 where the signature goes. */
    public static final class Signer {
        public final int seq;
        public final String name, id, lowerleft, upperright;
        public boolean signed;

        public Signer(int seq, String name, String id, String lowerleft, String upperright) {
            this.seq = seq;
            this.name = name;
            this.id = id;
            this.lowerleft = lowerleft;
            this.upperright = upperright;
        }
    }

    /**
     * A patient's scheduled outpatient exam: its order number (reqNo), section (RAD is radiology),
     * place, room, name, ordering doctor, date (yyyyMMdd) and time (HHmm). The patient may move it
     * to another slot up to three times (changes).
     */
    public static final class Exam {
        public final String hospital, idNo, reqNo, section, place, room, name, doctor;
        public String date, time;
        public int changes;

        public Exam(String hospital, String idNo, String reqNo, String section, String place, String room, String name, String doctor, String date, String time) {
            this.hospital = hospital;
            this.idNo = idNo;
            this.reqNo = reqNo;
            this.section = section;
            this.place = place;
            this.room = room;
            this.name = name;
            this.doctor = doctor;
            this.date = date;
            this.time = time;
        }
    }

    /** A patient's surgery: the stage it is at, and the phones bound to its progress pushes by scanning the wristband. */
    public static final class Surgery {
        public final String hospital, idNo;
        public String progress;
        public final List<String> phones = new ArrayList<>();

        public Surgery(String hospital, String idNo, String progress) {
            this.hospital = hospital;
            this.idNo = idNo;
            this.progress = progress;
        }
    }

    public final List<Hospital> hospitals = new ArrayList<>();
    public final List<Patient> patients = new ArrayList<>();
    public final List<Account> accounts = new ArrayList<>();
    public final List<Bill> bills = new ArrayList<>();
    /** Card payment orders by their FISCID. */
    public final Map<String, Order> orders = new HashMap<>();
    public final List<Booking> bookings = new ArrayList<>();
    public final List<Visit> visits = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Vital> vitals = new ArrayList<>();
    public final List<Voucher> vouchers = new ArrayList<>();
    public final List<ReferralClinic> referralClinics = new ArrayList<>();
    public final List<Place> places = new ArrayList<>();
    public final List<BusPosition> buses = new ArrayList<>();
    public final List<Contract> contracts = new ArrayList<>();
    public final List<Exam> exams = new ArrayList<>();
    public final List<Surgery> surgeries = new ArrayList<>();
    /** Access and refresh tokens issued by the sign-in service, to their account. */
    public final Map<String, Account> tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    /** One-time codes and login tickets of the sign-in flows, to their account. */
    public final Map<String, Account> grants = new HashMap<>();
    /** Push tokens (regid) sent by gcm/regid, by the phone number the app sends (the device's id). */
    public final Map<String, String> pushTokens = new HashMap<>();
    /** The _csrf value of the sign-in form. */
    public final String csrf = UUID.randomUUID().toString();
    /** Payment gateways answer unpaid or declined unless a test sets this. */
    public boolean approvePayments;
    /** gandau's blood-draw ticket machine: tickets given out today and the one called now. */
    public int ticketsGiven, ticketCalled;

    Store() {
        String[][] hospitalSeed = {
                {"quavivel", "第一院區", "https://mobile.hospital-one.example:6443/MobileWeb"},
                {"tyvh", "第二院區", "https://clinic.hospital-two.example/MSTrans/api/GetCall"},
                {"vhct", "第三院區", "https://webreg.hospital-three.example:443/RegServices"},
                {"ysvh", "第四院區", "https://service.hospital-five.example/webreg/RegServices"},
                {"savh", "第五院區", "https://service.hospital-seven.example/webreg/RegServices"},
                {"vhyl", "第六院區", "https://webreg.hospital-four.example:443/RegServices"},
                {"vhtt", "第七院區", "https://webreg.hospital-six.example:443/RegServices"},
                {"flvh", "第八院區", "https://webreg.hospital-eight.example:443/RegServices"},
                {"gandau", "第九院區", "https://www.hospital-nine.example:443/IdxGp3/webreg/appws"}};
        String[][] departmentSeed = {{"MED", "一般內科", "內科系"}, {"CV", "心臟內科", "內科系"}, {"SUR", "一般外科", "外科系"}, {"OPH", "眼科", "五官科"}};
        String[] doctorNames = {"林志明", "張淑芬", "王建國", "李美玲", "陳俊宏", "黃雅婷", "吳宗翰", "劉怡君"};
        LocalDate today = LocalDate.now(ZONE);
        for (String[] h : hospitalSeed) {
            Hospital hospital = new Hospital(h[0], h[1], h[2]);
            for (int d = 0; d < departmentSeed.length; d++) {
                Department department = new Department(departmentSeed[d][0], departmentSeed[d][1], departmentSeed[d][2]);
                for (int n = 0; n < 2; n++) {
                    int k = 2 * d + n;
                    Doctor doctor = new Doctor(String.format("D%03d", k + 1), doctorNames[k], String.format("%02d", k + 1));
                    // two weeks ahead: weekday sessions, mornings for the first doctor, afternoons for the second
                    for (LocalDate day = today.plusDays(1); !day.isAfter(today.plusDays(14)); day = day.plusDays(1)) {
                        if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                            doctor.sessions.add(new Session(day.format(DAY), n == 0 ? "A" : "P", 30));
                        }
                    }
                    department.doctors.add(doctor);
                }
                hospital.departments.add(department);
            }
            hospitals.add(hospital);
        }
        patients.add(new Patient("A123456789", "王小明", "19800101", "1234567", "0912345678"));
        patients.add(new Patient("B223456789", "陳美麗", "19900215", "2345678", "0923456789"));
        accounts.add(new Account("A123456789", "Passw0rd!", 1, "2024-01-15"));
        accounts.add(new Account("B223456789", "Secret#22", 2, "2024-06-30"));
        Bill outpatient = new Bill("quavivel", "A123456789", "F00000001", 1, "MED", today.minusDays(2).format(DAY));
        outpatient.items.put("掛號費", 150);
        outpatient.items.put("部分負擔", 420);
        bills.add(outpatient);
        Bill inpatient = new Bill("quavivel", "B223456789", "F00000002", 2, "SUR", today.minusDays(1).format(DAY));
        inpatient.items.put("病房費", 3000);
        inpatient.items.put("醫療費用", 12850);
        bills.add(inpatient);
        Visit visit = new Visit("quavivel", "A123456789", today.minusDays(30).format(DAY), "0MED", "上午一般內科", "01", "林志明");
        visit.drugs.add(new Drug("AMLO05", "Amlodipine 5mg", "脈優錠", "QD", "口服", 1, "TAB", 28, 28, "降血壓"));
        visit.drugs.add(new Drug("METF50", "Metformin 500mg", "庫魯化錠", "BID", "口服", 1, "TAB", 56, 28, "降血糖"));
        visit.medReqN = "3012";
        visits.add(visit);
        visits.add(new Visit("quavivel", "A123456789", today.minusDays(7).format(DAY), "1OPH", "下午眼科", "08", "劉怡君"));
        String[][] labs = {{"2024-03-01", "5.4", "108"}, {today.minusDays(30).toString(), "6.1", "126"}};
        for (int i = 0; i < labs.length; i++) {
            Report lab = new Report("A123456789", "C00" + (i + 1), "1", "0" + (i + 1), "血液生化檢查", "檢驗", labs[i][0] + " 09:00:00", labs[i][0] + " 15:00:00", null, null);
            lab.items.add(new ReportItem("HBA1C", "HbA1c", "醣化血色素", labs[i][1], "%", "4.0-5.6", "BIO", "HbA1c"));
            lab.items.add(new ReportItem("GLU", "Glucose AC", "飯前血糖", labs[i][2], "mg/dL", "70-99", "BIO", "GLU"));
            reports.add(lab);
        }
        reports.add(new Report("A123456789", "C003", "2", "01", "胸部X光", "放射", today.minusDays(30) + " 10:00:00", today.minusDays(29) + " 11:00:00", "CXR", "兩側肺野清晰，心臟大小正常。"));
        reports.add(new Report("A123456789", "C004", "1", "01", "年度健康檢查", "員工健康檢查", today.minusDays(60) + " 08:00:00", today.minusDays(55) + " 16:00:00", "HC", "血壓 128/82 mmHg，BMI 24.1，建議每年追蹤。"));
        String[][] vitalSeed = {{"BPP", "2", "08:30", "128", "82"}, {"BPM", "2", "08:30", "76"}, {"BPP", "1", "08:30", "122", "78"}, {"BPM", "1", "08:30", "72"},
                {"BPP", "0", "08:00", "118", "76"}, {"BPM", "0", "08:00", "70"}, {"HWS", "60", "09:00", "170", "68.5"}, {"HWS", "30", "09:00", "170", "67.2"},
                {"TMP", "1", "08:30", "36.8"}, {"TMP", "0", "08:00", "37.2"}};
        for (String[] v : vitalSeed) {
            float[] values = new float[v.length - 3];
            for (int k = 0; k < values.length; k++) values[k] = Float.parseFloat(v[k + 3]);
            vitals.add(new Vital("A123456789", "C001", v[0], today.minusDays(Long.parseLong(v[1])) + " " + v[2] + ":00", values));
        }
        vouchers.add(new Voucher("A123456789", "FLU", "流感疫苗接種券", "公費流感疫苗一劑", "限本院區使用", "https://m.hospital.example:6443/Voucher/use"));
        vouchers.add(new Voucher("A123456789", "PARK", null, "門診當日停車折抵 2 小時", null, "https://m.hospital.example:6443/Voucher/use"));
        places.add(new Place("榮總", 25.119753, 121.520011));
        places.add(new Place("石牌捷運站", 25.116019, 121.515920));
        places.add(new Place("天母", 25.117600, 121.531200));
        referralClinics.add(new ReferralClinic("3501010001", "石牌家庭醫學科診所", "臺北市北投區石牌路一段50號", 25.115700, 121.516600, "02-28200001", "家醫科", "4", null));
        referralClinics.add(new ReferralClinic("3501010002", "榮光內科診所", "臺北市北投區石牌路二段300號", 25.118900, 121.519000, "02-28200002", "內科", "4", null));
        referralClinics.add(new ReferralClinic("3501010003", "明德耳鼻喉科診所", "臺北市北投區明德路100號", 25.111900, 121.518600, "02-28200003", "耳鼻喉科", "4", null));
        referralClinics.add(new ReferralClinic("5901010004", "石牌健保藥局", "臺北市北投區石牌路一段80號", 25.116400, 121.517400, "02-28200004", "藥局", "5", "成人：20，兒童：5"));
        referralClinics.add(new ReferralClinic("3501010005", "天母小兒科診所", "臺北市士林區天母東路10號", 25.117900, 121.531800, "02-28700005", "小兒科", "4", null));
        java.time.LocalDateTime now = java.time.LocalDateTime.now(ZONE);
        buses.add(new BusPosition("AAA-001", 25.116900, 121.520800, 1, now));
        buses.add(new BusPosition("AAA-002", 25.119760, 121.520020, -1, now));
        Contract surgery = new Contract("J0001", "A123456789", "手術同意書", "一般外科", today.minusDays(1) + " 09:30:00");
        surgery.signers.add(new Signer(1, "立同意書人", "A123456789", "300,100", "500,160"));
        surgery.signers.add(new Signer(2, "醫師", "D005", "300,40", "500,90"));
        contracts.add(surgery);
        Contract anesthesia = new Contract("J0002", "A123456789", "麻醉同意書", "麻醉科", today.minusDays(1) + " 10:00:00");
        anesthesia.signers.add(new Signer(1, "醫師", "D006", "300,40", "500,90"));
        anesthesia.signers.get(0).signed = true;
        anesthesia.signers.add(new Signer(2, "病人", "A123456789", "300,100", "500,160"));
        contracts.add(anesthesia);
        exams.add(new Exam("quavivel", "A123456789", "R0000001", "RAD", "中正樓二樓", "X光3室", "胸部X光", "林志明", weekday(today, 3).format(DAY), "0930"));
        exams.add(new Exam("quavivel", "A123456789", "C0000002", "心臟內科", "一門診二樓", "心臟超音波室", "心臟超音波", "張淑芬", weekday(today, 6).format(DAY), "1400"));
        exams.add(new Exam("gandau", "A123456789", "G0000001", "放射科", "第二醫療大樓一樓", "CT室", "電腦斷層", "王建國", weekday(today, 4).format(DAY), "1030"));
        surgeries.add(new Surgery("quavivel", "A123456789", "手術進行中"));
    }

    /** The first weekday at least days after day. */
    public static LocalDate weekday(LocalDate day, int days) {
        LocalDate d = day.plusDays(days);
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) d = d.plusDays(1);
        return d;
    }

    public Hospital hospital(String code) {
        return hospitals.stream().filter(h -> h.code.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    /** The hospital whose base URL (hospitalURL_<code>) the URL starts with, or null. */
    public Hospital hospitalAt(String url) {
        String origin = withoutDefaultPort(url);
        return hospitals.stream().filter(h -> origin.startsWith(withoutDefaultPort(h.base))).findFirst().orElse(null);
    }

    private static String withoutDefaultPort(String url) {
        return url.replaceFirst("^(https://[^/:]+):443(?=/|$)", "$1").replaceFirst("^(http://[^/:]+):80(?=/|$)", "$1");
    }

    public Patient patient(String idNo) {
        return patients.stream().filter(p -> p.idNo.equalsIgnoreCase(idNo)).findFirst().orElse(null);
    }

    public Account account(String username) {
        return accounts.stream().filter(a -> a.username.equalsIgnoreCase(username)).findFirst().orElse(null);
    }
}
