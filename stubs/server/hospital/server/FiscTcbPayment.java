package hospital.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the hospital server replacement: paying bills through FISC and TCB. finance/hpptcbapikey
 * opens an order (the app's fiscId, its mac and the bills its orderIds name); the card then goes
 * either to FISC's FOCAS API (request/change.do hands out the key that seals the payment's key,
 * request/send.do takes the card sealed with it and answers the 3-D Secure page) or, sealed with
 * the order's mac, to the hospital's TCB card API finance/hpptcbapi (answers an rcode).
 * finance/tcb debits a bank account for the bill whose reference number finance/findRefNo gave.
 * The gateways are plain stand-ins: they decline unless a test sets {@link Store#approvePayments};
 * an approved payment marks the bills paid, as the gateway's notice to the hospital does. The
 * time server the app asks first (SNTP) answers on UDP with this machine's clock.
 */
final class FiscTcbPayment {
    private static final DateTimeFormatter PAID_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** FISC's key pair for the payments' keys (change.do gives out the public half). */
    private static final KeyPair FISC_KEY;
    /** What the gateways' refusal codes say (as the app's code tables have them). */
    private static final Map<String, String> REFUSALS = Map.of("R204", "找不到交易", "R210", "已存在成功交易", "RC06", "發卡行拒絕", "4505", "餘額不足。");

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            FISC_KEY = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private FiscTcbPayment() {
    }

    static void routes() {
        HospitalServer.route("/MobileWeb/finance/hpptcbapikey", FiscTcbPayment::order);
        HospitalServer.route("/MobileWeb/finance/hpptcbapi", FiscTcbPayment::tcbCard);
        HospitalServer.route("/FOCAS_API/request/change\\.do", FiscTcbPayment::fiscKey);
        HospitalServer.route("/FOCAS_API/request/send\\.do", FiscTcbPayment::fiscPay);
        HospitalServer.route("/MobileWeb/finance/tcb", FiscTcbPayment::bankDebit);
    }

    /** Whether orderId names the bill: its fiscid (alone or in a reference number), or outpatient date@section@chart. */
    private static boolean names(String orderId, Store.Bill b) {
        Store.Patient p = HospitalServer.store().patient(b.idNo);
        return orderId.contains(b.fiscid) || p != null && orderId.equals(LocalDate.parse(b.date, Store.DAY) + "@" + b.section + "@" + p.chartNo);
    }

    /** An order for the patient's (id) unpaid quavivel bills the orderIds name, under the app's fiscId; answers a KEY. */
    private static void order(Exchange e) throws Exception {
        String idNo = String.valueOf(e.param("id"));
        Store.Order order = new Store.Order(String.valueOf(e.param("fiscId")), "quavivel", idNo, e.param("mac"));
        for (Store.Bill b : HospitalServer.store().bills) {
            if (b.hospital.equals("quavivel") && b.idNo.equalsIgnoreCase(idNo) && !b.paid && e.params("orderId").stream().anyMatch(o -> names(o, b))) {
                order.bills.add(b);
            }
        }
        if (order.bills.isEmpty()) {
            e.json(Map.of("CODE", "01", "MSG", "查無應繳費用。"));
            return;
        }
        HospitalServer.store().orders.put(order.fiscid, order);
        e.json(Map.of("CODE", "00", "KEY", UUID.randomUUID().toString()));
    }

    /** The gateway's answer for paying these bills: null when approved (they are then paid), else the refusal's code. */
    private static String settle(List<Store.Bill> bills, String declined) {
        if (bills == null) {
            return "R204";
        }
        if (bills.stream().anyMatch(b -> b.paid)) {
            return "R210";
        }
        if (!HospitalServer.store().approvePayments) {
            return declined;
        }
        String now = LocalDateTime.now(Store.ZONE).format(PAID_AT);
        for (Store.Bill b : bills) {
            b.paid = true;
            b.paidAt = now;
        }
        return null;
    }

    /** TCB card payment: the card (epgw) sealed with the order's mac as MD5.encrypt does; answers {rcode}. */
    private static void tcbCard(Exchange e) throws Exception {
        JsonObject payment = JsonParser.parseString(e.body).getAsJsonObject();
        Store.Order order = HospitalServer.store().orders.get(payment.get("fiscid").getAsString());
        String rcode;
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(("m0.hospital.example" + (order == null ? "" : order.mac)).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            JsonParser.parseString(new String(cipher.doFinal(Base64.getDecoder().decode(payment.get("epgw").getAsString())), StandardCharsets.UTF_8));
            rcode = settle(order == null ? null : order.bills, "RC06");
        } catch (GeneralSecurityException | RuntimeException badSeal) {
            rcode = "R105";
        }
        e.json(Map.of("rcode", rcode == null ? "0000" : rcode));
    }

    /** FISC's key change (API5001): the public key (hex X.509) that seals a payment's key, and its version. */
    private static void fiscKey(Exchange e) throws Exception {
        e.json(Map.of("pubKey", HexFormat.of().formatHex(FISC_KEY.getPublic().getEncoded()), "keyVersion", "01"));
    }

    /**
     * FISC's card payment (API1004): KEY is the payment's 3DES key sealed with change.do's key, CIPHER
     * the card and order (lidm) sealed with that key. Answers errCode/errDesc and, approved, the
     * URL-encoded page with the card's placeholders.
     */
    private static void fiscPay(Exchange e) throws Exception {
        JsonObject payment;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, FISC_KEY.getPrivate());
            byte[] key = rsa.doFinal(HexFormat.of().parseHex(e.param("KEY")));
            Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            payment = JsonParser.parseString(new String(des.doFinal(HexFormat.of().parseHex(e.param("CIPHER"))), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException badSeal) {
            e.json(Map.of("errCode", "0088", "errDesc", "解密失敗。"));
            return;
        }
        String lidm = payment.get("lidm").getAsString();
        Store.Order order = HospitalServer.store().orders.get(lidm);
        String errCode = settle(order == null ? null : order.bills, "RC06");
        if (errCode != null) {
            e.json(Map.of("errCode", errCode, "errDesc", REFUSALS.get(errCode)));
            return;
        }
        String page = "<html><body><h3>繳費成功</h3><p>" + lidm + " 共 " + payment.get("purchAmt").getAsString()
                + " 元</p><p>卡號 #CardNumber#，有效期限 #ExpYear# 年 #ExpMonth# 月</p></body></html>";
        e.json(Map.of("errCode", "0000", "errDesc", "", "html", URLEncoder.encode(page, StandardCharsets.UTF_8)));
    }

    /** Bank-account debit of the bill whose reference number (rquId, from findRefNo: R + fiscid) the app sends. */
    private static void bankDebit(Exchange e) throws Exception {
        Store.Bill bill = HospitalServer.store().bills.stream().filter(b -> ("R" + b.fiscid).equals(e.param("rquId"))).findFirst().orElse(null);
        String code = settle(bill == null ? null : List.of(bill), "4505");
        if (code == null) {
            e.json(Map.of("status", "0", "msg", "已自 " + e.param("bank") + " 帳號 " + e.param("acct") + " 扣款 " + bill.amount() + " 元。"));
        } else {
            e.json(Map.of("status", code, "msg", REFUSALS.get(code)));
        }
    }

    /** Answers SNTP (RFC 4330) on UDP port 123 of the server's address with this machine's clock. */
    static void answerTime(InetAddress address) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 123));
        Thread thread = new Thread(() -> {
            while (true) {
                DatagramPacket request = new DatagramPacket(new byte[48], 48);
                try {
                    socket.receive(request);
                    ByteBuffer answer = ByteBuffer.allocate(48).put((byte) 0x1C).put((byte) 1); // version 3, server; stratum 1
                    answer.position(24).put(request.getData(), 40, 8); // the client's transmit time, as originate time
                    long now = System.currentTimeMillis(), seconds = now / 1000 + 2208988800L, fraction = now % 1000 * 0x100000000L / 1000;
                    // Receive and transmit times are stamped from the same clock reading, so the
                    // client sees zero time spent in the server, while a real SNTP server stamps a
                    // request's arrival and its answer's departure separately.
                    answer.putInt((int) seconds).putInt((int) fraction).putInt((int) seconds).putInt((int) fraction);
                    socket.send(new DatagramPacket(answer.array(), 48, request.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "hospital-ntp");
        thread.setDaemon(true);
        thread.start();
    }
}
