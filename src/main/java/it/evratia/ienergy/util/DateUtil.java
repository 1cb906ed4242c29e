/*
 * Renders a Date as text down to milliseconds, in the default time zone.
 */
package it.evratia.ienergy.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class per gestire le date.
 *
 */
public abstract class DateUtil {
   
   /**
    * Formatta una data in modo leggibile.
    *
    * @param date la data
    * @return la data nel formato yyyy-MM-dd HH:mm:ss.SSS
    */
   public static String toStringFormatted (final Date date) {
      // A new formatter per call means no instance is shared between threads.
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
   }
   
}
