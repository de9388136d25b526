/*
 * Tests of Check: an ID number is accepted only with the expected letter-and-digit shape and a
 * matching last digit, and a chart number must be all digits and not all zeros.
 */
package gov.quavivel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ID-number rule behind the patient's sex, and the chart-number rule of the wristband scan. */
public class CheckTest {
    @Test
    public void idNumberNeedsItsPatternAndCheckDigit() {
        assertTrue(Check.isValidIDorRCNumber("A123456789"));
        assertFalse(Check.isValidIDorRCNumber("A123456788"));
        // an old resident certificate: the second letter counts with its code's last digit
        assertTrue(Check.isValidIDorRCNumber("AB12345677"));
        // The same digits as the valid number, but with 3 in the second place, must be rejected.
        assertFalse(Check.isValidIDorRCNumber("A323456789"));
    }

    @Test
    public void chartNumberIsDigitsNotAllZero() {
        assertTrue(Check.isValidHisId("00123456"));
        assertFalse(Check.isValidHisId("00000000"));
        assertFalse(Check.isValidHisId("0012345A"));
    }
}
