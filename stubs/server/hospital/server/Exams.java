package hospital.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the hospital server replacement: a patient's outpatient exam schedule, from the
 * {@link Store}'s exams, and moving an exam to another slot (up to three times).
 * - {MobileWeb}/register/sdfind (id, selMonth, selDay): CSV, one line per exam of today or later:
 *   section,date yyyy-MM-dd,time HH:mm,place,room,exam,whether it may be moved,order number;
 *   "null" when the birthday does not match or there is none;
 * - {hospitalURL}/register/getScheduleDateTimeList (id, birthdate yyyyMMdd, reqno): {RTNCODE:"00",
 *   DATA:[{date, ampm AM/PM}]}, the free slots of the next five weekdays;
 * - {hospitalURL}/register/confirmScheduleDate (also schdt, schampm): moves the exam there,
 *   {RTNCODE:"00", MESSAGE}; else RTNCODE "99";
 * - gandau's QryExamSchedule.ashx (IDNO, BIRTHDT yyyyMMdd): {SRESULT:"true", RECORDS:[{SchDate
 *   (ROC yyyMMdd), SchTime HHmm, ExamLoc, AppDRName, ExamOrderName}]}, or SRESULT "false" with an
 *   SMESSAGE when the ID number and birthday match no patient.
 */
final class Exams {
    private static final Map<String, String> SLOTS = Map.of("AM", "0830", "PM", "1330");

    private Exams() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/register/sdfind", Exams::sdfind);
        HospitalServer.route("/MobileWeb/register/getScheduleDateTimeList", Exams::slots);
        HospitalServer.route("/MobileWeb/register/confirmScheduleDate", Exams::confirm);
        HospitalServer.route(".*/QryExamSchedule\\.ashx", Exams::gandau);
    }

    /** The patient with this ID number whose birthday (yyyyMMdd) ends with monthDay (MMdd), or null. */
    private static Store.Patient patient(String id, String monthDay) {
        Store.Patient patient = HospitalServer.store().patient(id);
        return patient != null && monthDay != null && monthDay.length() >= 4 && patient.birthday.endsWith(monthDay) ? patient : null;
    }

    /** The patient's exams at the hospital of today or later, by date and time. */
    private static List<Store.Exam> exams(String hospital, Store.Patient patient) {
        String today = LocalDate.now(Store.ZONE).format(Store.DAY);
        return HospitalServer.store().exams.stream()
                .filter(x -> patient != null && x.hospital.equals(hospital) && x.idNo.equals(patient.idNo) && x.date.compareTo(today) >= 0)
                .sorted(Comparator.comparing((Store.Exam x) -> x.date).thenComparing(x -> x.time)).toList();
    }

    private static void sdfind(Exchange e) throws Exception {
        String monthDay;
        try {
            monthDay = String.format("%02d%02d", Integer.parseInt(e.param("selMonth").trim()), Integer.parseInt(e.param("selDay").trim()));
        } catch (RuntimeException notANumber) {
            monthDay = null;
        }
        StringBuilder csv = new StringBuilder();
        for (Store.Exam x : exams("quavivel", patient(e.param("id"), monthDay))) {
            csv.append(String.join(",", x.section, LocalDate.parse(x.date, Store.DAY).toString(),
                    x.time.substring(0, 2) + ":" + x.time.substring(2), x.place, x.room, x.name,
                    String.valueOf(x.changes < 3), x.reqNo)).append('\n');
        }
        e.text(csv.length() == 0 ? "null" : csv.toString());
    }

    /** The exam of the request's patient (id, birthdate) by its order number (reqno) that may still be moved, or null. */
    private static Store.Exam movable(Exchange e) {
        String birthdate = e.param("birthdate");
        Store.Patient patient = HospitalServer.store().patient(e.param("id"));
        return exams("quavivel", patient != null && patient.birthday.equals(birthdate) ? patient : null).stream()
                .filter(x -> x.reqNo.equals(e.param("reqno")) && x.changes < 3).findFirst().orElse(null);
    }

    /** The slots (date yyyy-MM-dd, AM/PM) of the next five weekdays, except the exam's own. */
    private static List<Map<String, String>> free(Store.Exam x) {
        List<Map<String, String>> slots = new ArrayList<>();
        LocalDate day = LocalDate.now(Store.ZONE);
        for (int n = 0; n < 5; n++) {
            day = Store.weekday(day, 1);
            for (String ampm : List.of("AM", "PM")) {
                if (!(day.format(Store.DAY).equals(x.date) && SLOTS.get(ampm).equals(x.time))) {
                    Map<String, String> slot = new LinkedHashMap<>();
                    slot.put("date", day.toString());
                    slot.put("ampm", ampm);
                    slots.add(slot);
                }
            }
        }
        return slots;
    }

    private static void slots(Exchange e) throws Exception {
        Store.Exam x = movable(e);
        if (x == null) {
            e.json(Map.of("RTNCODE", "99", "MESSAGE", "查無可更改的排程。"));
            return;
        }
        e.json(Map.of("RTNCODE", "00", "DATA", free(x)));
    }

    private static void confirm(Exchange e) throws Exception {
        Store.Exam x = movable(e);
        if (x == null || free(x).stream().noneMatch(s -> s.get("date").equals(e.param("schdt")) && s.get("ampm").equals(e.param("schampm")))) {
            e.json(Map.of("RTNCODE", "99", "MESSAGE", "無法更改為此排程。"));
            return;
        }
        x.date = LocalDate.parse(e.param("schdt")).format(Store.DAY);
        x.time = SLOTS.get(e.param("schampm"));
        x.changes++;
        e.json(Map.of("RTNCODE", "00", "MESSAGE", "已更改排程為 " + e.param("schdt") + ("AM".equals(e.param("schampm")) ? " 上午" : " 下午") + "。"));
    }

    private static void gandau(Exchange e) throws Exception {
        String birthdt = e.param("BIRTHDT");
        Store.Patient patient = HospitalServer.store().patient(e.param("IDNO"));
        if (patient == null || !patient.birthday.equals(birthdt)) {
            e.json(Map.of("SRESULT", "false", "SMESSAGE", "身分證號或出生日期不正確。"));
            return;
        }
        List<Map<String, String>> records = new ArrayList<>();
        for (Store.Exam x : exams("gandau", patient)) {
            LocalDate day = LocalDate.parse(x.date, Store.DAY);
            Map<String, String> record = new LinkedHashMap<>();
            record.put("SchDate", (day.getYear() - 1911) + day.format(DateTimeFormatter.ofPattern("MMdd")));
            record.put("SchTime", x.time);
            record.put("ExamLoc", x.place + x.room);
            record.put("AppDRName", x.doctor);
            record.put("ExamOrderName", x.name);
            records.add(record);
        }
        e.json(Map.of("SRESULT", "true", "RECORDS", records));
    }
}
