package hospital.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Part of the hospital server replacement: the first hospital's doctor guide and the chat
 * assistant.
 * - /MobileWeb/expertfind: without kw, every (department, specialty keyword) pair as the keyword
 *   topics; with kw, the doctors with a specialty that holds the keyword or is held in it;
 * - /MobileWeb/expertguide?doc=: one doctor's page with the next session that has places left;
 * - /MobileWeb/ollama/chat: a plain stand-in for the language-model chat service, which cannot be
 *   had here. It reads the user's last message and answers from the store: the doctors whose
 *   specialty the message names, else the departments and the specialties one can ask about. The
 *   answer has the service's shape, {"model", "message": {"role", "content"}, "done"}.
 */
final class Guide {
    /** Specialty keywords of the first hospital's doctors, by doctor id. */
    static final Map<String, List<String>> SPECIALTIES = Map.of(
            "D001", List.of("高血壓", "糖尿病", "感冒"),
            "D002", List.of("甲狀腺", "骨質疏鬆"),
            "D003", List.of("高血壓", "心律不整"),
            "D004", List.of("心臟衰竭", "胸痛"),
            "D005", List.of("疝氣", "膽結石"),
            "D006", List.of("乳房腫瘤", "甲狀腺腫瘤"),
            "D007", List.of("白內障", "青光眼"),
            "D008", List.of("近視", "乾眼症"));

    private Guide() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/expertfind", Guide::expertFind);
        HospitalServer.route("/MobileWeb/expertguide", Guide::expertGuide);
        HospitalServer.route("/MobileWeb/ollama/chat", Guide::chat);
    }

    private static List<Store.Department> departments() {
        return HospitalServer.store().hospital("quavivel").departments;
    }

    private static List<String> specialties(Store.Doctor doctor) {
        return SPECIALTIES.getOrDefault(doctor.id, List.of());
    }

    private static boolean matches(Store.Doctor doctor, String text) {
        return specialties(doctor).stream().anyMatch(s -> s.contains(text) || text.contains(s));
    }

    private static void expertFind(Exchange e) throws IOException {
        String kw = e.param("kw");
        List<Map<String, String>> records = new ArrayList<>();
        for (Store.Department department : departments()) {
            Set<String> keywords = new LinkedHashSet<>();
            for (Store.Doctor doctor : department.doctors) {
                if (kw == null) {
                    keywords.addAll(specialties(doctor));
                } else if (!kw.isEmpty() && matches(doctor, kw)) {
                    Map<String, String> record = new LinkedHashMap<>();
                    record.put("DEPARTMENT", department.name);
                    record.put("DOCNAME", doctor.name + " 醫師");
                    record.put("TITLE", "主治醫師");
                    record.put("IMAGEBASE64", photo(department.doctors.indexOf(doctor)));
                    record.put("GUIDEURL", "expertguide?doc=" + doctor.id);
                    records.add(record);
                }
            }
            for (String keyword : keywords) records.add(Map.of("DEP", department.name, "KEYWORD", keyword));
        }
        e.json(Map.of("RECORDS", records));
    }

    private static void expertGuide(Exchange e) throws IOException {
        for (Store.Department department : departments()) {
            for (Store.Doctor doctor : department.doctors) {
                if (!doctor.id.equals(e.param("doc"))) continue;
                Map<String, String> record = new LinkedHashMap<>();
                record.put("醫師", doctor.name + " 醫師");
                record.put("醫療專長", String.join("、", specialties(doctor)));
                record.put("IMAGEBASE64", photo(department.doctors.indexOf(doctor)));
                record.put("REGDOCNAME", doctor.name);
                record.put("REGSECT", department.code);
                record.put("REGSECTNAME", department.name);
                doctor.sessions.stream().filter(s -> s.capacity > 0).findFirst().ifPresent(s -> {
                    record.put("REGSECT", "APN".indexOf(s.timeFlag) + department.code); // the session digit before the code, as booking takes it
                    record.put("REGDATE", s.date);
                    record.put("REGROOM", doctor.room);
                });
                e.json(Map.of("DOCID", doctor.id, "RECORDS", List.of(record)));
                return;
            }
        }
        e.error(404, "no doctor " + e.param("doc"));
    }

    /** A plain square photo placeholder, PNG in base64: blue for a department's first doctor, green for the next. */
    private static String photo(int index) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = (index == 0 ? new Color(0x1e88e5) : new Color(0x43a047)).getRGB();
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static void chat(Exchange e) throws IOException {
        String model = e.param("model");
        if (model == null || model.isEmpty()) {
            e.error(400, "model is required");
            return;
        }
        String question = "";
        for (String content : e.params("contents")) {
            if (content.startsWith("user→")) question = content.substring("user→".length());
        }
        StringBuilder answer = new StringBuilder();
        for (Store.Department department : departments()) {
            for (Store.Doctor doctor : department.doctors) {
                for (String specialty : specialties(doctor)) {
                    if (!question.contains(specialty)) continue;
                    answer.append(answer.length() == 0 ? "建議您掛號：" : "；")
                            .append(department.name).append(" ").append(doctor.name).append(" 醫師（專長：")
                            .append(String.join("、", specialties(doctor))).append("）");
                    break;
                }
            }
        }
        if (answer.length() == 0) {
            Set<String> names = new LinkedHashSet<>(), keywords = new LinkedHashSet<>();
            for (Store.Department department : departments()) {
                names.add(department.name);
                for (Store.Doctor doctor : department.doctors) keywords.addAll(specialties(doctor));
            }
            answer.append("本院門診科別：").append(String.join("、", names))
                    .append("。請告訴我您想看的症狀或專長，例如：").append(String.join("、", keywords)).append("。");
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("role", "assistant");
        message.put("content", answer.toString());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("model", model);
        reply.put("message", message);
        reply.put("done", true);
        e.json(reply);
    }
}
