package hospital.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the hospital server replacement: outpatient registration. The department menu
 * (sectclass.do; GetOpdSection.ashx), the sessions of departments and doctors (register/regfindsect,
 * regfindsect0, regfindsect1; GetDoctor.ashx, GetRegCond.ashx) and booking (register/save,
 * register/firstsave; SetReservation.ashx). A section code is the session digit (0 morning A,
 * 1 afternoon P, 2 evening N) before the department's code. A booking takes the next number of its
 * session and counts against the session's capacity; refusals carry the ERxx codes the app maps.
 */
final class Registration {
    private static final String FLAGS = "APN";
    private static final String[] SESSION_NAMES = {"上午", "下午", "夜間"};
    private static final Map<String, String> MESSAGES = Map.of(
            "ER03", "無此病歷", "ER04", "生日錯誤", "ER07", "已掛該科", "ER08", "初診僅能保留一次預約掛號",
            "ER10", "額滿", "ER22", "無此診間", "ER29", "日期錯誤");

    /** A booking the rules refuse, with its ERxx code. */
    private static final class Refused extends Exception {
        final String code;

        Refused(String code) {
            super(code);
            this.code = code;
        }
    }

    private Registration() {
    }

    static void routes() {
        HospitalServer.route("/work_old\\.html", e -> e.text("OK"));
        HospitalServer.route("/MobileWeb/gcm/appfunlog", e -> e.text("OK"));
        HospitalServer.route("/MobileWeb/sectclass\\.do", Registration::sectClass);
        HospitalServer.route("/MobileWeb/register/regfindsect0?", Registration::findSessions);
        HospitalServer.route("/MobileWeb/register/regfindsect1", Registration::findDoctors);
        HospitalServer.route("/MobileWeb/register/save", e -> save(e, false));
        HospitalServer.route("/MobileWeb/register/firstsave", e -> save(e, true));
        HospitalServer.route(".*/GetOpdSection\\.ashx", Registration::opdSections);
        HospitalServer.route(".*/GetDoctor\\.ashx", Registration::doctors);
        HospitalServer.route(".*/GetRegCond\\.ashx", Registration::regCond);
        HospitalServer.route(".*/SetReservation\\.ashx", Registration::setReservation);
    }

    private static Store.Hospital quavivel() {
        return HospitalServer.store().hospital("quavivel");
    }

    private static Store.Department department(Store.Hospital hospital, String code) {
        return hospital.departments.stream().filter(d -> d.code.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    private static int booked(Store.Hospital hospital, Store.Doctor doctor, Store.Session session) {
        return (int) HospitalServer.store().bookings.stream().filter(b -> b.hospital.equals(hospital.code)
                && b.doctorId.equals(doctor.id) && b.date.equals(session.date) && b.timeFlag.equals(session.timeFlag)).count();
    }

    private static boolean full(Store.Hospital hospital, Store.Doctor doctor, Store.Session session) {
        return booked(hospital, doctor, session) >= session.capacity;
    }

    /** CSV sect,group,name: each department under each session digit. */
    private static void sectClass(Exchange e) throws Exception {
        StringBuilder csv = new StringBuilder();
        for (Store.Department d : quavivel().departments) {
            for (int flag = 0; flag < FLAGS.length(); flag++) {
                csv.append(flag).append(d.code).append(',').append(d.group).append(',').append(d.name).append('\n');
            }
        }
        e.text(csv.toString());
    }

    /** CSV date,timeFlag,sect,room,doctorId,doctor,sectName,booked,status (Y open, E full) for each sect=. */
    private static void findSessions(Exchange e) throws Exception {
        Store.Hospital h = quavivel();
        StringBuilder csv = new StringBuilder();
        for (String sect : e.params("sect")) {
            sect = sect.trim();
            Store.Department d = sect.length() > 1 ? department(h, sect.substring(1)) : null;
            int digit = sect.isEmpty() ? -1 : "012".indexOf(sect.charAt(0));
            if (d == null || digit < 0) continue;
            for (Store.Doctor doctor : d.doctors) {
                for (Store.Session s : doctor.sessions) {
                    if (s.timeFlag.charAt(0) != FLAGS.charAt(digit)) continue;
                    boolean full = full(h, doctor, s);
                    csv.append(String.join(",", s.date, s.timeFlag, sect, doctor.room, doctor.id,
                            doctor.name + (full ? " (滿)" : ""), d.name, String.valueOf(booked(h, doctor, s)), full ? "E" : "Y")).append('\n');
                }
            }
        }
        e.text(csv.toString());
    }

    /** JSON {SRESULT, RECORDS:[{DIVISIONNAME, DOCNAME, RDSECT, TID}]}: the doctors whose name or department holds kw. */
    private static void findDoctors(Exchange e) throws Exception {
        String kw = e.param("kw") == null ? "" : e.param("kw").trim();
        List<Map<String, String>> records = new ArrayList<>();
        for (Store.Department d : quavivel().departments) {
            for (Store.Doctor doctor : d.doctors) {
                if (kw.isEmpty() || !(doctor.name.contains(kw) || d.name.contains(kw))) continue;
                doctor.sessions.stream().map(s -> FLAGS.indexOf(s.timeFlag)).distinct().forEach(digit -> {
                    Map<String, String> record = new LinkedHashMap<>();
                    record.put("DIVISIONNAME", d.name + "－" + SESSION_NAMES[digit]);
                    record.put("DOCNAME", doctor.name);
                    record.put("RDSECT", digit + d.code);
                    record.put("TID", "0");
                    records.add(record);
                });
            }
        }
        e.json(Map.of("SRESULT", String.valueOf(!records.isEmpty()), "RECORDS", records));
    }

    /**
     * Books a session of the department: the doctor is found by room or by id. A return visit needs a
     * known patient with that birthday; a first visit needs an unknown one with no other first visit.
     */
    private static Store.Booking book(Store.Hospital h, String idNo, String birthday, String date, String timeFlag,
            String code, String room, String doctorId, boolean first) throws Refused {
        Store store = HospitalServer.store();
        Store.Patient patient = store.patient(idNo);
        if (first ? patient != null : patient == null) throw new Refused("ER03");
        if (!first && birthday != null && !birthday.equals(patient.birthday)) throw new Refused("ER04");
        Store.Department d = department(h, code);
        Store.Doctor doctor = d == null ? null : d.doctors.stream()
                .filter(x -> x.room.equals(room) || x.id.equals(doctorId)).findFirst().orElse(null);
        if (doctor == null) throw new Refused("ER22");
        Store.Session session = doctor.sessions.stream()
                .filter(s -> s.date.equals(date) && s.timeFlag.equals(timeFlag)).findFirst().orElse(null);
        if (session == null) throw new Refused("ER29");
        for (Store.Booking b : store.bookings) {
            if (!b.hospital.equals(h.code) || !b.idNo.equalsIgnoreCase(idNo)) continue;
            if (b.date.equals(date) && b.timeFlag.equals(timeFlag) && b.section.equals(d.code)) throw new Refused("ER07");
            if (first && b.first) throw new Refused("ER08");
        }
        if (full(h, doctor, session)) throw new Refused("ER10");
        int number = 1 + store.bookings.stream().filter(b -> b.hospital.equals(h.code) && b.doctorId.equals(doctor.id)
                && b.date.equals(date) && b.timeFlag.equals(timeFlag)).mapToInt(b -> b.number).max().orElse(0);
        Store.Booking booking = new Store.Booking(h.code, idNo.toUpperCase(), date, timeFlag, d.code, doctor.room, doctor.id, number);
        booking.first = first;
        store.bookings.add(booking);
        return booking;
    }

    /**
     * register/save and register/firstsave: one CSV line
     * status,sect,sectName,room,doctor,number,chartNo,date,place,calling,phone, or ERxx,sect.
     */
    private static void save(Exchange e, boolean first) throws Exception {
        Store.Hospital h = quavivel();
        String sect = e.param("sect") == null ? "" : e.param("sect").trim();
        int digit = sect.isEmpty() ? -1 : "012".indexOf(sect.charAt(0));
        try {
            if (digit < 0) throw new Refused("ER22");
            Store.Booking b = book(h, e.param("id"), e.param("birthdate"), e.param("date"), FLAGS.substring(digit, digit + 1),
                    sect.substring(1), e.param("room"), null, first);
            Store.Department d = department(h, b.section);
            Store.Doctor doctor = d.doctors.stream().filter(x -> x.id.equals(b.doctorId)).findFirst().get();
            Store.Patient patient = HospitalServer.store().patient(b.idNo);
            e.text(String.join(",", "OK00", sect, d.name, b.room, doctor.name, String.valueOf(b.number),
                    first ? "" : patient.chartNo, b.date, first ? "" : "第" + b.room + "診間", "0", first ? "" : patient.phone));
        } catch (Refused refused) {
            e.text(refused.code + "," + sect);
        }
    }

    private static Store.Hospital hospitalOf(Exchange e) throws Exception {
        Store.Hospital h = HospitalServer.store().hospitalAt(e.url());
        if (h == null) e.error(404, "no hospital at " + e.url());
        return h;
    }

    /** JSON RECORDS [{OPDSECTION, SECTIONGROUPNAME, SECTIONNMC}] of the hospital's departments. */
    private static void opdSections(Exchange e) throws Exception {
        Store.Hospital h = hospitalOf(e);
        if (h == null) return;
        List<Map<String, String>> records = new ArrayList<>();
        for (Store.Department d : h.departments) {
            records.add(Map.of("OPDSECTION", d.code, "SECTIONGROUPNAME", d.group, "SECTIONNMC", d.name));
        }
        e.json(Map.of("RECORDS", records));
    }

    /** JSON RECORDS [{STAMPID, OPDDRNMC}] of the department OPDSECTION. */
    private static void doctors(Exchange e) throws Exception {
        Store.Hospital h = hospitalOf(e);
        if (h == null) return;
        Store.Department d = department(h, e.param("OPDSECTION"));
        List<Map<String, String>> records = new ArrayList<>();
        for (Store.Doctor doctor : d == null ? List.<Store.Doctor>of() : d.doctors) {
            records.add(Map.of("STAMPID", doctor.id, "OPDDRNMC", doctor.name));
        }
        e.json(Map.of("RECORDS", records));
    }

    /** JSON RECORDS [{OPDDATE, OPDTIMEFLAG, OPDROOM, STAMPID, OPDDRNMC, ROOMSTATUS 0 open / 1 full}] of doctor STAMPID. */
    private static void regCond(Exchange e) throws Exception {
        Store.Hospital h = hospitalOf(e);
        if (h == null) return;
        Store.Department d = department(h, e.param("OPDSECTION"));
        List<Map<String, String>> records = new ArrayList<>();
        for (Store.Doctor doctor : d == null ? List.<Store.Doctor>of() : d.doctors) {
            if (!doctor.id.equals(e.param("STAMPID"))) continue;
            for (Store.Session s : doctor.sessions) {
                records.add(Map.of("OPDDATE", s.date, "OPDTIMEFLAG", s.timeFlag, "OPDROOM", doctor.room, "STAMPID", doctor.id,
                        "OPDDRNMC", doctor.name, "ROOMSTATUS", full(h, doctor, s) ? "1" : "0"));
            }
        }
        e.json(Map.of("RECORDS", records));
    }

    /** JSON {SRESULT "true", RECORDS:[the booking]} or {SRESULT "false", SMESSAGE}. */
    private static void setReservation(Exchange e) throws Exception {
        Store.Hospital h = hospitalOf(e);
        if (h == null) return;
        try {
            Store.Booking b = book(h, e.param("IDNO"), e.param("BIRTHDT"), e.param("OPDDATE"), e.param("OPDTIMEFLAG"),
                    e.param("OPDSECTION"), e.param("OPDROOM"), e.param("OPDDRNO"), false);
            Store.Department d = department(h, b.section);
            Store.Doctor doctor = d.doctors.stream().filter(x -> x.id.equals(b.doctorId)).findFirst().get();
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("OPDSEQ", String.valueOf(b.number));
            record.put("OPDTIMEFLAG", b.timeFlag);
            record.put("OPDSECTION", b.section);
            record.put("OPDROOMPLACE", null);
            record.put("OPDROOM", b.room);
            record.put("SECTIONNMC", d.name);
            record.put("OPDDRNMC", doctor.name);
            record.put("OPDDATE", b.date);
            e.json(Map.of("SRESULT", "true", "RECORDS", List.of(record)));
        } catch (Refused refused) {
            e.json(Map.of("SRESULT", "false", "SMESSAGE", MESSAGES.get(refused.code)));
        }
    }
}
