package hospital.server;

import java.util.List;
import java.util.Map;

/**
 * Part of the hospital server replacement: surgery progress, from the {@link Store}'s surgeries.
 * - /MobileWeb/findsurgery (idno, birthdate yyyyMMdd, hospital): {SRESULT:"true", SMESSAGE} with
 *   the stage of the patient's surgery, or a message that there is none; SRESULT "false" when the
 *   ID number and birthday match no patient;
 * - /MobileWeb/scanhisid (phonetype, hisid: the chart number on the wristband, phonenum: the
 *   device's id): binds the phone to the pushes of that patient's surgery, {RECORDS:[{HISID,
 *   PROGRESS}]}; RECORDS is empty when the patient has no surgery.
 */
final class Surgeries {
    private Surgeries() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/findsurgery", Surgeries::find);
        HospitalServer.route("/MobileWeb/scanhisid", Surgeries::scan);
    }

    private static Store.Surgery surgery(String hospital, Store.Patient patient) {
        return HospitalServer.store().surgeries.stream()
                .filter(s -> (hospital == null || s.hospital.equalsIgnoreCase(hospital)) && s.idNo.equals(patient.idNo))
                .findFirst().orElse(null);
    }

    private static void find(Exchange e) throws Exception {
        Store.Patient patient = HospitalServer.store().patient(e.param("idno"));
        if (patient == null || !patient.birthday.equals(e.param("birthdate"))) {
            e.json(Map.of("SRESULT", "false", "SMESSAGE", "身分證號或出生日期不正確。"));
            return;
        }
        Store.Surgery surgery = surgery(e.param("hospital"), patient);
        e.json(Map.of("SRESULT", "true", "SMESSAGE", surgery == null ? "查無手術資料。" : patient.name + " 目前手術進度：" + surgery.progress));
    }

    private static void scan(Exchange e) throws Exception {
        String hisid = e.param("hisid"), phonenum = e.param("phonenum");
        if (hisid == null || hisid.isEmpty() || phonenum == null || phonenum.isEmpty()) {
            e.error(400, "hisid and phonenum are required");
            return;
        }
        Store.Patient patient = HospitalServer.store().patients.stream()
                .filter(p -> p.chartNo.replaceFirst("^0+", "").equals(hisid)).findFirst().orElse(null);
        Store.Surgery surgery = patient == null ? null : surgery(null, patient);
        if (surgery == null) {
            e.json(Map.of("RECORDS", List.of()));
            return;
        }
        if (!surgery.phones.contains(phonenum)) surgery.phones.add(phonenum);
        e.json(Map.of("RECORDS", List.of(Map.of("HISID", hisid, "PROGRESS", surgery.progress))));
    }
}
