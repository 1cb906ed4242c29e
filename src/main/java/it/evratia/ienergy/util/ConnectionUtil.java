package it.evratia.ienergy.util;

import java.sql.Connection;

import org.slf4j.LoggerFactory;

/**
 * Utility class per gestire le connessioni in modo standard e centralizzato.
 *
 */
public abstract class ConnectionUtil {
   
   /**
    * Effettua la chiusura della connessione. Eventuali errori vengono registrati nel log.
    * Se la connessione è null o già chiusa non fa nulla.
    *
    * @param conn la connessione
    */
   public static void close (final Connection conn) {
      if (conn == null) {
         return;
      }
      try {
         if (!conn.isClosed()) {
            conn.close();
         }
      } catch (Exception e) {
         // Close errors are logged and swallowed, so callers never see them.
         LoggerFactory.getLogger(ConnectionUtil.class).error("", e);
      }
   }
   
   /**
    * Fa un commit sulla connessione e chiude la connessione.
    * In caso di errori nel commit tenta comunque di chiudere la connessione.
    *
    * @param conn la connessione
    * @throws RuntimeException se il commit fallisce
    */
   public static void closeAndCommit (final Connection conn) {
      if (conn == null) {
         return;
      }
      try {
         // Read-only connections skip the commit and go straight to close. A failed commit is
         // thrown to the caller once the connection is closed.
         if (!conn.isReadOnly()) {
            conn.commit();
         }
      } catch (Exception e) {
         throw new RuntimeException(e);
      } finally {
         close(conn);
      }
   }
   
   /**
    * Fa un rollback sulla connessione e chiude la connessione.
    * In caso di errori nel rollback tenta comunque di chiudere la connessione.
    *
    * @param conn la connessione
    */
   public static void closeAndRollbak (final Connection conn) {
      if (conn == null) {
         return;
      }
      try {
         // As with commit, read-only connections skip the rollback, and a rollback error is only
         // logged before closing.
         if (!conn.isReadOnly()) {
            conn.rollback();
         }
      } catch (Exception e) {
         LoggerFactory.getLogger(ConnectionUtil.class).error("", e);
      }
      close(conn);
   }
}
