/*
 * Unit tests for StringUtil's stream reading, substring replacement and key=value lookup, which
 * XboxFee uses to read the billing answer.
 */
package bw.xbox;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class StringUtilTest {
    @Test
    public void readStreamReadsPastItsBuffer() throws Exception {
        // The text mixes a CRLF line with a long tail and must come back unchanged, line ending
        // included.
        String text = "fee=500\r\n0123456789012345678901234567890123456789";
        assertEquals(text, StringUtil.readStream(new ByteArrayInputStream(text.getBytes())));
    }

    @Test
    public void replace() {
        assertEquals("a-b-c", StringUtil.replace("a.b.c", ".", "-"));
        assertEquals("abc", StringUtil.replace("abc", ".", "-"));
        assertEquals("ab--", StringUtil.replace("ab..", ".", "-"));
    }

    @Test
    public void extractValue() {
        assertEquals("1", StringUtil.extractValue("a", "a=1\r\nb=2\r\n"));
        assertEquals("1", StringUtil.extractValue("a", "a=1\nb=2"));
        assertEquals("2", StringUtil.extractValue("b", "a=1\nb=2"));
        // An absent key gives null, which XboxFee treats as nothing charged.
        assertNull(StringUtil.extractValue("c", "a=1\nb=2"));
        assertNull(StringUtil.extractValue("a", null));
    }
}
