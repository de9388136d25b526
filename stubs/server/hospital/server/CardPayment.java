package hospital.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the hospital server replacement: card payment of bills. finance/hppapikey (and hppkey,
 * its hosted-page form, which also answers a KEY) opens an order for the bills the app names and
 * answers its FISCID; oauth/finance/apppayhpp/action takes the card form the app posts into its
 * WebView for that order and answers the gateway's result as a page. The gateway is a plain
 * stand-in: it declines unless a test sets {@link Store#approvePayments}, and an approved payment
 * marks the order's bills paid. finance/findRefNo gives an unpaid inpatient bill's reference number.
 */
final class CardPayment {
    private static final DateTimeFormatter PAID_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private CardPayment() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/finance/hpp(api)?key", CardPayment::order);
        HospitalServer.route("/oauth/finance/apppayhpp/action", CardPayment::pay);
        HospitalServer.route("/MobileWeb/finance/findRefNo", CardPayment::refNo);
    }

    /**
     * An order for unpaid bills of the hospital's patient (id: ID or chart number), each named by an
     * orderId whose first part is the bill's number (ClinicNo@BillRecNo@amount, or gandau's
     * ClinicNo@ClinicDescription@BillRecNo) with its amount beside it.
     */
    private static void order(Exchange e) throws Exception {
        String hospital = e.param("hospital"), id = String.valueOf(e.param("id"));
        Store.Patient patient = HospitalServer.store().patients.stream().filter(p -> p.idNo.equalsIgnoreCase(id) || p.chartNo.equals(id)).findFirst().orElse(null);
        Store.Order order = new Store.Order(String.format("HPP%09d", NEXT.getAndIncrement()), hospital, id, e.param("mac"));
        for (int i = 0; i < e.params("orderId").size(); i++) {
            String orderId = e.params("orderId").get(i), amount = i < e.params("amount").size() ? e.params("amount").get(i) : "";
            Store.Bill bill = patient == null ? null : HospitalServer.store().bills.stream().filter(b -> b.hospital.equals(hospital) && b.idNo.equals(patient.idNo)
                    && !b.paid && orderId.startsWith(b.fiscid + "@") && amount.equals(String.valueOf(b.amount()))).findFirst().orElse(null);
            if (bill == null) {
                e.json(Map.of("CODE", "01", "MSG", "查無應繳費用：" + orderId));
                return;
            }
            order.bills.add(bill);
        }
        if (order.bills.isEmpty()) {
            e.json(Map.of("CODE", "01", "MSG", "未選取應繳費用。"));
            return;
        }
        HospitalServer.store().orders.put(order.fiscid, order);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("CODE", "00");
        answer.put("FISCID", order.fiscid);
        if (e.url().endsWith("/hppkey")) {
            answer.put("KEY", UUID.randomUUID().toString());
        }
        e.json(answer);
    }

    /** The card form for an order (fiscid, mac, idNo, card fields): the gateway's answer, with the link that closes the screen. */
    private static void pay(Exchange e) throws Exception {
        Store.Order order = HospitalServer.store().orders.get(String.valueOf(e.param("fiscid")));
        String result;
        if (order == null || !Objects.equals(order.mac, e.param("mac")) || !order.idNo.equalsIgnoreCase(String.valueOf(e.param("idNo")))) {
            result = "<h3>繳費失敗</h3><p>R101 資料有誤</p>";
        } else if (order.bills.stream().anyMatch(b -> b.paid)) {
            result = "<h3>繳費失敗</h3><p>R210 已存在成功交易</p>";
        } else if (!HospitalServer.store().approvePayments) {
            result = "<h3>繳費失敗</h3><p>RC06 發卡行拒絕</p>";
        } else {
            String now = LocalDateTime.now(Store.ZONE).format(PAID_AT);
            int amount = 0;
            for (Store.Bill b : order.bills) {
                b.paid = true;
                b.paidAt = now;
                amount += b.amount();
            }
            result = "<h3>繳費成功</h3><p>" + order.fiscid + " 共 " + amount + " 元</p>";
        }
        e.send(200, "text/html", "<html><body>" + result + "<p><a href=\"" + e.base() + "/oauth/finance/apppayhpp/close\">關閉</a></p></body></html>");
    }

    /** The reference number of the unpaid inpatient bill whose JSON (from findBilList3) the app sends. */
    private static void refNo(Exchange e) throws Exception {
        JsonObject bill = JsonParser.parseString(e.body).getAsJsonObject();
        String fiscid = bill.has("fiscid") ? bill.get("fiscid").getAsString() : "";
        boolean unpaid = HospitalServer.store().bills.stream().anyMatch(b -> b.fiscid.equals(fiscid) && b.type == 2 && !b.paid);
        e.json(unpaid ? Map.of("status", 0, "data", Map.of("ref_no", "R" + fiscid)) : Map.of("status", 1, "message", "查無應繳住院費用。"));
    }
}
