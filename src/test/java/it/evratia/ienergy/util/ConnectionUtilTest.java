/*
 * Tests ConnectionUtil's close helpers on an H2 in-memory database. Before each test one
 * connection creates and empties a table, then a second, non-autocommit connection inserts one row
 * left uncommitted. Each test closes that connection in one way and counts the committed rows
 * through a third connection.
 */
package it.evratia.ienergy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

public class ConnectionUtilTest {
   
   private Connection conn = null;
   
   @Before
   public void openWithOneInsertPending () throws SQLException {
      Connection setup = open();
      setup.createStatement().execute("CREATE TABLE IF NOT EXISTS item (id INT)");
      setup.createStatement().execute("DELETE FROM item");
      setup.close();
      conn = open();
      conn.setAutoCommit(false);
      conn.createStatement().execute("INSERT INTO item VALUES (1)");
   }
   
   @Test
   public void closeAndCommitKeepsTheWork () throws SQLException {
      ConnectionUtil.closeAndCommit(conn);
      assertTrue(conn.isClosed());
      assertEquals(1, count());
   }
   
   @Test
   public void closeAndCommitThrowsACommitTheDatabaseRejects () throws SQLException {
      // SHUTDOWN through another connection closes the database, so the commit fails; the helper
      // must throw and still close the connection.
      open().createStatement().execute("SHUTDOWN");
      try {
         ConnectionUtil.closeAndCommit(conn);
         fail("the lost work must not pass as committed");
      } catch (RuntimeException e) {
         assertTrue(conn.isClosed());
      }
   }
   
   @Test
   public void closeAndRollbakUndoesTheWork () throws SQLException {
      ConnectionUtil.closeAndRollbak(conn);
      assertTrue(conn.isClosed());
      assertEquals(0, count());
   }
   
   @Test
   public void closeClosesAndLeavesNullAlone () throws SQLException {
      ConnectionUtil.close(conn);
      assertTrue(conn.isClosed());
      // All three helpers accept a null connection without error.
      ConnectionUtil.close(null);
      ConnectionUtil.closeAndCommit(null);
      ConnectionUtil.closeAndRollbak(null);
   }
   
   @Test
   public void readOnlyIsClosedWithoutCommit () throws SQLException {
      // The proxy reports read-only and forwards every other call to the pending connection, so
      // closing it closes that connection without committing the insert.
      Connection readOnly = (Connection)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {Connection.class}, new InvocationHandler() {
               @Override
               public Object invoke (Object proxy, Method method, Object[] args) throws Throwable {
                  return method.getName().equals("isReadOnly") ? Boolean.TRUE : method.invoke(conn, args);
               }
            });
      ConnectionUtil.closeAndCommit(readOnly);
      assertTrue(conn.isClosed());
      assertEquals(0, count());
   }
   
   private static Connection open () throws SQLException {
      // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open, so
      // separate connections see the same table.
      return DriverManager.getConnection("jdbc:h2:mem:connection;DB_CLOSE_DELAY=-1");
   }
   
   private static int count () throws SQLException {
      // A separate connection sees only committed rows.
      Connection check = open();
      ResultSet rs = check.createStatement().executeQuery("SELECT COUNT(*) FROM item");
      rs.next();
      int count = rs.getInt(1);
      check.close();
      return count;
   }
}
