package numeric;

import java.math.BigDecimal;

import com.fasterxml.jackson.core.io.NumberInput;

/** Jackson's BigDecimal parsing for long number texts. */
public final class BigDecimalMath {
    private BigDecimalMath() {
    }

    public static BigDecimal parseLarge(char[] chars, int offset, int length) {
        return NumberInput.parseBigDecimal(chars, offset, length);
    }
}
