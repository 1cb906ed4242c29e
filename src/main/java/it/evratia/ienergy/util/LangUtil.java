package it.evratia.ienergy.util;

/**
 * Utility class per gestire le funzionalità principali del linguaggio java.
 *
 */
public abstract class LangUtil {
   
   /**
    * Cast un Object.
    *
    * @param obj Object
    * @return obj castato
    */
   @SuppressWarnings("unchecked")
   public static <T> T cast (final Object obj) {
      // Unchecked: a wrong type fails with ClassCastException where the caller uses the result,
      // not here.
      return (T)obj;
   }
   
}
