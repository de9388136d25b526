package hospital.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the hospital server replacement: clinic queue progress. Today's clinics are the doctors'
 * sessions dated today in the {@link Store}; each one's current number is its session's
 * {@code current} (0 before it starts; a test advances it), and its waiting numbers are the
 * numbers of today's bookings for it that are not called yet. A clinic whose current number has
 * passed every booking has ended. Section codes are the app's: the session digit (0 morning, 1
 * afternoon, 2 evening) and the department code, e.g. "0MED".
 * - {MobileWeb}/group: CSV of today's clinics (session digit + code, group, stroke count, name);
 * - {MobileWeb}/homejson?sect=..[&room=..]: a clinic's rooms with their current and next numbers;
 * - {hospitalURL}/GetOPDSection.ashx and /GetQueueNum.ashx; the tyvh /MSTrans/api/GetCall;
 * - gandau's blood-draw ticket machine, /webapi/NumberMachine/Do.
 */
final class Progress {
    private static final String[] FLAGS = {"A", "P", "N"};
    /** The group each seed department is listed under and the stroke count of its name's first character. */
    private static final Map<String, String[]> GROUPS = Map.of(
            "MED", new String[]{"內科", "1"}, "CV", new String[]{"內科", "4"},
            "SUR", new String[]{"外科", "1"}, "OPH", new String[]{"眼科", "11"});

    private Progress() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/group", Progress::group);
        HospitalServer.route("/MobileWeb/homejson", Progress::homejson);
        HospitalServer.route(".*/GetOPDSection\\.ashx", Progress::sections);
        HospitalServer.route(".*/GetQueueNum\\.ashx", Progress::queue);
        HospitalServer.route("/MSTrans/api/GetCall", Progress::call);
        HospitalServer.route("/webapi/NumberMachine/Do", Progress::numberMachine);
    }

    /** One doctor's session today. */
    record Clinic(Store.Hospital hospital, Store.Department department, Store.Doctor doctor, Store.Session session) {
        String sect() {
            return List.of(FLAGS).indexOf(session.timeFlag) + department.code;
        }

        List<Integer> numbers() {
            return HospitalServer.store().bookings.stream()
                    .filter(b -> b.hospital.equalsIgnoreCase(hospital.code) && b.date.equals(session.date)
                            && b.timeFlag.equals(session.timeFlag) && b.section.equalsIgnoreCase(department.code)
                            && b.doctorId.equalsIgnoreCase(doctor.id))
                    .map(b -> b.number).sorted().toList();
        }

        /** The current number, or -999 once it has passed the last booking. */
        int callNum() {
            List<Integer> numbers = numbers();
            return session.current > 0 && (numbers.isEmpty() || session.current > numbers.get(numbers.size() - 1)) ? -999 : session.current;
        }

        /** The first booked number after the current one, or 0. */
        int next() {
            return numbers().stream().filter(n -> n > session.current).findFirst().orElse(0);
        }
    }

    static List<Clinic> today(Store.Hospital hospital) {
        String today = LocalDate.now(Store.ZONE).format(Store.DAY);
        List<Clinic> clinics = new ArrayList<>();
        if (hospital == null) return clinics;
        for (Store.Department department : hospital.departments)
            for (Store.Doctor doctor : department.doctors)
                for (Store.Session session : doctor.sessions)
                    if (session.date.equals(today)) clinics.add(new Clinic(hospital, department, doctor, session));
        return clinics;
    }

    private static void group(Exchange e) throws Exception {
        StringBuilder csv = new StringBuilder();
        List<String> listed = new ArrayList<>();
        for (Clinic c : today(HospitalServer.store().hospital("quavivel"))) {
            if (listed.contains(c.sect())) continue;
            listed.add(c.sect());
            String[] group = GROUPS.getOrDefault(c.department.code, new String[]{c.department.name, "0"});
            csv.append(c.sect()).append(',').append(group[0]).append(',').append(group[1]).append(',')
                    .append(c.department.name).append('\n');
        }
        e.text(csv.toString());
    }

    /** The clinics of the sect values (and only the given rooms, when there are any). */
    private static void homejson(Exchange e) throws Exception {
        List<Map<String, Object>> datas = new ArrayList<>();
        for (Clinic c : today(HospitalServer.store().hospital("quavivel"))) {
            if (!e.params("sect").contains(c.sect()) || !e.params("room").isEmpty() && !e.params("room").contains(c.doctor.room)) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("SECTCODE", c.sect());
            row.put("SECTNAME", c.department.name);
            row.put("ROOMCODE", c.doctor.room);
            row.put("DOCNAME", c.doctor.name);
            row.put("CALLNUM", String.valueOf(c.callNum()));
            if (c.next() > 0) {
                row.put("NEXTNUM", String.valueOf(c.next()));
                row.put("NEXTTYPE", "R");
            }
            if (c.callNum() > 0) {
                row.put("NOWNUM", String.valueOf(c.callNum()));
                row.put("NOWTYPE", "R");
            }
            row.put("POSITION", c.hospital.name);
            datas.add(row);
        }
        e.json(Map.of("RETCODE", "0", "DATAS", datas));
    }

    /** The hospital's departments in the area asked for (HOSPAREA). */
    private static void sections(Exchange e) throws Exception {
        Store.Hospital hospital = HospitalServer.store().hospitalAt(e.url());
        List<Map<String, String>> records = new ArrayList<>();
        if (hospital != null)
            for (Store.Department d : hospital.departments)
                if (d.area.equals(e.param("HOSPAREA"))) records.add(Map.of("OPDSECTION", d.code, "SECTIONNMC", d.name));
        e.json(Map.of("SRESULT", "true", "RECORDS", records));
    }

    /**
     * Today's clinics of the hospital in the area asked for (HOSPAREA), or of one department
     * (OPDSECTION). The RegServices hospitals give the department's name in OPDSECTION; gandau
     * gives the code and ends a clinic with 999.
     */
    private static void queue(Exchange e) throws Exception {
        Store.Hospital hospital = HospitalServer.store().hospitalAt(e.url());
        boolean gandau = hospital != null && hospital.code.equals("gandau");
        List<Map<String, String>> records = new ArrayList<>();
        if (e.param("HOSPAREA") != null)
            for (Clinic c : today(hospital)) {
                if (!c.department.area.equals(e.param("HOSPAREA"))) continue;
                if (e.param("OPDSECTION") != null && !e.param("OPDSECTION").equalsIgnoreCase(c.department.code)) continue;
                Map<String, String> row = new LinkedHashMap<>();
                row.put("OPDTIMEFLAG", c.session.timeFlag);
                row.put("OPDSECTION", gandau ? c.department.code : c.department.name);
                row.put("OPDSECTIONNAME", c.department.name);
                row.put("OPDROOM", c.doctor.room);
                row.put("DRNMC", c.doctor.name);
                row.put("CURSEQ", String.valueOf(gandau && c.callNum() == -999 ? 999 : c.callNum()));
                records.add(row);
            }
        e.json(Map.of("SRESULT", "true", "RECORDS", records));
    }

    /** tyvh's call board: a JSON array sent as an escaped string inside an XML string element. */
    private static void call(Exchange e) throws Exception {
        Store.Hospital hospital = HospitalServer.store().hospital("tyvh");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Clinic c : today(hospital)) {
            if (e.param("OPDSECTION") != null && !e.param("OPDSECTION").equalsIgnoreCase(c.department.code)) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("DEPTCODE", c.department.code);
            row.put("DEPTNAME", c.department.name);
            row.put("ROOMCODE", c.doctor.room);
            row.put("DATEDOC_NAME", c.doctor.name);
            row.put("GSEQNO", String.valueOf(c.callNum()));
            row.put("CLINCDESC", hospital.name);
            rows.add(row);
        }
        e.send(200, "application/xml", "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
                + Exchange.GSON.toJson(Exchange.GSON.toJson(rows)) + "</string>");
    }

    /** gandau's blood-draw ticket machine: the ticket called now, the people waiting and about 3 minutes each. */
    private static void numberMachine(Exchange e) throws Exception {
        Store store = HospitalServer.store();
        if (!e.body.contains("WebApi.NumberMachine.GetNumberMachineInfo")) {
            e.json(Map.of("Code", 1, "Message", "unknown FuncName"));
            return;
        }
        int waiting = Math.max(0, store.ticketsGiven - store.ticketCalled);
        e.json(Map.of("Code", 0, "Result", Map.of("CurrentTicketNumber", store.ticketCalled,
                "NumberOfPeopleInQueue", waiting, "WaitingTime", 3 * waiting)));
    }
}
