package hospital.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the hospital server replacement: a patient's booked appointments, looked up and
 * cancelled, and their arrival pushes switched on and off, from the {@link Store}'s bookings.
 * Section codes are the app's: the session digit (0 morning A, 1 afternoon P, 2 evening N) and the
 * department code. Only bookings of today or later are listed.
 * - {MobileWeb}/register/find, /register/firstfind (id, selMonth, selDay): CSV, one line per return
 *   (find) or first-visit (firstfind) booking: status,sect,sectName,room,doctor,number,chartNo,date,
 *   place,current number,phone of the arrival pushes; "null" when the birthday does not match or
 *   there is none;
 * - {hospitalURL}/register/remove (date, id, sect, room), /register/firstremove (also seqNo): OK10
 *   once the booking is gone, else ER24;
 * - {hospitalURL}/register/gcmsave, /register/gcmremove (date, id, birthdate, sect, room, phoneNum):
 *   OK once the booking's arrival pushes are on or off;
 * - {hospitalURL}/GetReservation.ashx (IDNO, BIRTHDT), /CancelReservation.ashx: the same as JSON;
 * - {MobileWeb}/ispwd?pid=, /checkpwd (pid, pwd): whether the patient set a query password, and
 *   whether pwd is it.
 */
final class Appointments {
    private static final String FLAGS = "APN";

    private Appointments() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/register/find", e -> find(e, false));
        HospitalServer.route("/MobileWeb/register/firstfind", e -> find(e, true));
        HospitalServer.route("/MobileWeb/register/remove", e -> remove(e, false));
        HospitalServer.route("/MobileWeb/register/firstremove", e -> remove(e, true));
        HospitalServer.route("/MobileWeb/register/gcmsave", e -> push(e, true));
        HospitalServer.route("/MobileWeb/register/gcmremove", e -> push(e, false));
        HospitalServer.route(".*/GetReservation\\.ashx", Appointments::getReservation);
        HospitalServer.route(".*/CancelReservation\\.ashx", Appointments::cancelReservation);
        HospitalServer.route("/MobileWeb/ispwd", e -> {
            Store.Patient patient = HospitalServer.store().patient(e.param("pid"));
            e.json(Map.of("RESULT", String.valueOf(patient != null && patient.password != null)));
        });
        HospitalServer.route("/MobileWeb/checkpwd", e -> {
            Store.Patient patient = HospitalServer.store().patient(e.param("pid"));
            e.json(Map.of("RESULT", String.valueOf(patient != null && patient.password != null && patient.password.equals(e.param("pwd")))));
        });
    }

    /** Whether a known patient's birthday (yyyyMMdd) has this month and day, or is this day. */
    private static boolean born(Store.Patient patient, String month, String day) {
        try {
            return patient.birthday.substring(4).equals(String.format("%02d%02d", Integer.parseInt(month.trim()), Integer.parseInt(day.trim())));
        } catch (RuntimeException notANumber) {
            return false;
        }
    }

    /** The patient's bookings at the hospital of today or later, by date and session. */
    private static List<Store.Booking> bookings(String hospital, String idNo) {
        String today = LocalDate.now(Store.ZONE).format(Store.DAY);
        return HospitalServer.store().bookings.stream()
                .filter(b -> b.hospital.equalsIgnoreCase(hospital) && b.idNo.equalsIgnoreCase(idNo) && b.date.compareTo(today) >= 0)
                .sorted(Comparator.comparing((Store.Booking b) -> b.date).thenComparing(b -> FLAGS.indexOf(b.timeFlag)))
                .toList();
    }

    private static Store.Department department(Store.Hospital hospital, String code) {
        return hospital.departments.stream().filter(d -> d.code.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    private static Store.Doctor doctor(Store.Department department, String id) {
        return department.doctors.stream().filter(d -> d.id.equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    /** The booking of id at the hospital on date in the section sect (session digit + code) and room. */
    private static Store.Booking booking(String hospital, String id, String date, String sect, String room) {
        if (id == null || sect == null || sect.length() < 2 || "012".indexOf(sect.charAt(0)) < 0) return null;
        String flag = FLAGS.substring(sect.charAt(0) - '0', sect.charAt(0) - '0' + 1);
        return HospitalServer.store().bookings.stream().filter(b -> b.hospital.equalsIgnoreCase(hospital)
                && b.idNo.equalsIgnoreCase(id) && b.date.equals(date) && b.timeFlag.equals(flag)
                && b.section.equalsIgnoreCase(sect.substring(1)) && b.room.equals(room)).findFirst().orElse(null);
    }

    private static void find(Exchange e, boolean first) throws Exception {
        Store store = HospitalServer.store();
        Store.Hospital h = store.hospital("quavivel");
        String id = e.param("id");
        Store.Patient patient = store.patient(id);
        // a first visit may come from someone the hospital does not know yet
        if (patient == null ? !first : !born(patient, e.param("selMonth"), e.param("selDay"))) {
            e.text("null");
            return;
        }
        StringBuilder csv = new StringBuilder();
        for (Store.Booking b : bookings(h.code, id)) {
            if (b.first != first) continue;
            Store.Department d = department(h, b.section);
            Store.Doctor doctor = doctor(d, b.doctorId);
            Store.Session session = doctor.sessions.stream()
                    .filter(s -> s.date.equals(b.date) && s.timeFlag.equals(b.timeFlag)).findFirst().orElse(null);
            int current = session == null ? 0 : new Progress.Clinic(h, d, doctor, session).callNum();
            csv.append(String.join(",", "OK00", FLAGS.indexOf(b.timeFlag) + b.section, d.name, b.room, doctor.name,
                    String.valueOf(b.number), patient == null ? "" : patient.chartNo, b.date, "第" + b.room + "診間",
                    String.valueOf(current), b.push && e.param("phoneNum") != null ? e.param("phoneNum") : "")).append('\n');
        }
        e.text(csv.length() == 0 ? "null" : csv.toString());
    }

    private static void remove(Exchange e, boolean first) throws Exception {
        String sect = e.param("sect");
        Store.Booking b = booking("quavivel", e.param("id"), e.param("date"), sect, e.param("room"));
        boolean gone = b != null && b.first == first
                && (!first || e.param("seqNo") != null && String.valueOf(b.number).equals(e.param("seqNo").replaceFirst("^0+", "")))
                && HospitalServer.store().bookings.remove(b);
        e.text((gone ? "OK10," : "ER24,") + sect);
    }

    private static void push(Exchange e, boolean on) throws Exception {
        Store.Patient patient = HospitalServer.store().patient(e.param("id"));
        Store.Booking b = booking("quavivel", e.param("id"), e.param("date"), e.param("sect"), e.param("room"));
        if (b == null || patient != null && !patient.birthday.equals(e.param("birthdate"))) {
            e.text("ER24");
            return;
        }
        b.push = on;
        e.text("OK");
    }

    /** The hospital of the request and the patient IDNO born on BIRTHDT, or an answer saying why not. */
    private static Store.Patient patient(Exchange e, Store.Hospital h) throws Exception {
        Store.Patient patient = HospitalServer.store().patient(e.param("IDNO"));
        String refused = h == null ? "無此院區" : patient == null ? "無此病歷" : !patient.birthday.equals(e.param("BIRTHDT")) ? "生日錯誤" : null;
        if (refused != null) e.json(Map.of("SRESULT", "false", "SMESSAGE", refused));
        return refused == null ? patient : null;
    }

    private static void getReservation(Exchange e) throws Exception {
        Store.Hospital h = HospitalServer.store().hospitalAt(e.url());
        Store.Patient patient = patient(e, h);
        if (patient == null) return;
        List<Map<String, Object>> records = new ArrayList<>();
        for (Store.Booking b : bookings(h.code, patient.idNo)) {
            Store.Department d = department(h, b.section);
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("OPDDATE", b.date);
            record.put("OPDTIMEFLAG", b.timeFlag);
            record.put("OPDSECTION", b.section);
            record.put("SECTIONNMC", d.name);
            record.put("OPDROOM", b.room);
            record.put("OPDDRNMC", doctor(d, b.doctorId).name);
            record.put("OPDSEQ", String.valueOf(b.number));
            record.put("OPDROOMPLACE", null);
            records.add(record);
        }
        e.json(Map.of("SRESULT", "true", "RECORDS", records));
    }

    private static void cancelReservation(Exchange e) throws Exception {
        Store.Hospital h = HospitalServer.store().hospitalAt(e.url());
        Store.Patient patient = patient(e, h);
        if (patient == null) return;
        String flag = e.param("OPDTIMEFLAG");
        Store.Booking b = flag == null || flag.length() != 1 || FLAGS.indexOf(flag) < 0 ? null
                : booking(h.code, patient.idNo, e.param("OPDDATE"), FLAGS.indexOf(flag) + e.param("OPDSECTION"), e.param("OPDROOM"));
        boolean gone = b != null && HospitalServer.store().bookings.remove(b);
        e.json(gone ? Map.of("SRESULT", "true") : Map.of("SRESULT", "false", "SMESSAGE", "無此預約掛號"));
    }
}
