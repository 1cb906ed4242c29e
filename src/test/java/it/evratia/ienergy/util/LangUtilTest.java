/*
 * Checks that LangUtil.cast returns the very object it is given, and that a ClassCastException
 * arises only when the result is assigned to an incompatible type.
 */
package it.evratia.ienergy.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LangUtilTest {

   @Test
   public void castFailsOnlyWhereTheResultIsUsed() {
      Object text = "text";
      String cast = LangUtil.cast(text);
      assertSame(text, cast);
      try {
         Integer number = LangUtil.cast(text);
         fail("cast to " + number);
      } catch (ClassCastException e) {
         // expected
      }
   }
}
