/*
 * Validates patient record numbers and ten-character ID or residence certificate numbers, the
 * latter by format and a weighted checksum.
 */
package gov.quavivel.util;

// 身分證號、居留證號與病歷號檢查
public class Check {

    // 縣市字母 A..Z 的代碼 10..35
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVXYWZIO";

    // 病歷號（去掉手圈條碼前兩碼）：全為數字且不全為 0
    public static boolean isValidHisId(String hisId) {
        return hisId != null && hisId.matches("0*[1-9][0-9]*");
    }

    // 身分證號（第二碼 1、2）、新式居留證號（8、9）或舊式居留證號（A~D），含檢查碼
    public static boolean isValidIDorRCNumber(String id) {
        if (id == null || !id.matches("[A-Z][1289ABCD][0-9]{8}")) {
            return false;
        }
        int area = LETTERS.indexOf(id.charAt(0)) + 10;
        char second = id.charAt(1);
        int secondDigit = Character.isDigit(second) ? second - '0' : (LETTERS.indexOf(second) + 10) % 10;
        // Letter A, index 0 in LETTERS, gives area 10 and contributes 1 plus 0 times 9; the
        // weights then fall from 8 to 1, and the total must end in 0.
        int sum = area / 10 + (area % 10) * 9 + secondDigit * 8;
        for (int i = 2; i < 9; i++) {
            sum += (id.charAt(i) - '0') * (9 - i);
        }
        sum += id.charAt(9) - '0';
        return sum % 10 == 0;
    }
}
