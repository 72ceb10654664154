/*
 * Unit checks of the static helpers in functions: building tags and finding them in reply text,
 * CUIT validation, building item ids, prefix-number text and combo product ids.
 */
package net.quavato.vdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules in functions that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    @Test
    public void tagsAreInsertedTrimmedAndFoundInsideAReply() {
        // insertTag trims the value. extractTag finds a tag anywhere in the reply and gives an
        // empty string when the tag is absent.
        assertEquals("<uid>7</uid>", functions.insertTag(" 7 ", "uid"));
        String reply = "GetUserDataResponse{GetUserDataResult=<uid>7</uid><nom>ANA</nom>; }";
        assertEquals("ANA", functions.extractTag(reply, "nom"));
        assertEquals("", functions.extractTag(reply, "vid"));
    }

    @Test
    public void cuitCheckDigitAndLengths() {
        // With the usual CUIT weights 5,4,3,2,7,6,5,4,3,2, the first ten digits sum to 148. 148
        // mod 11 is 5, and 11 - 5 = 6, which is the last digit here.
        assertTrue(functions.ValidarCuit("20123456786"));
        assertFalse(functions.ValidarCuit("20123456787"));
        // Empty and short values pass, 9 and 12 digits fail, a leading space is ignored and a
        // letter fails.
        assertTrue(functions.ValidarCuit("1234"));
        assertFalse(functions.ValidarCuit("201234567"));
        assertFalse(functions.ValidarCuit("201234567861"));
        assertTrue(functions.ValidarCuit(""));
        assertTrue(functions.ValidarCuit(" 20123456786"));
        assertFalse(functions.ValidarCuit("2012345678X"));
    }

    @Test
    public void itemIdsEndInTheItemNumber() {
        // Both expected ids equal the parent number times 1000 plus the item number, as in
        // 12000041 x 1000 + 2.
        assertEquals(12000041002L, functions.pedidoItemIDBuilder(12, 12000041, 2));
        assertEquals(12000010003L, functions.cobroItemIDBuilder(12, 12000010, 3));
    }

    @Test
    public void prefixNumberFormatsAndParsesBack() {
        String txt = functions.prefijoNumeroToString(3, 42);
        assertEquals("0003-00000042", txt);
        assertEquals(3, functions.prefijoFromPrefijoNumero(txt));
        assertEquals(42, functions.numeroFromPrefijoNumero(txt));
    }

    @Test
    public void comboIdsRoundTripThroughProductIds() {
        int prid = functions.getProductoIDFromComboID("42");
        // A combo id maps to 99900000 plus the id, here 99900000 + 42. Ordinary product ids are
        // not taken for combos.
        assertEquals(99900042, prid);
        assertTrue(functions.isComboProductoID(prid));
        assertEquals(42, functions.getComboIDFromProductoID(prid));
        assertFalse(functions.isComboProductoID(1234));
        assertFalse(functions.isComboProductoID(12345678));
    }
}
