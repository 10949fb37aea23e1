/*
 * Tests named PostgreSQL pools against a running server: put writes one pool's settings under
 * "<name>.db." into a shared Properties object, and database asks the server which database a
 * pooled connection is on. One test opens two pools on different databases through DBGroup and
 * checks that each keeps its own, also after the other is closed. The other checks that a database
 * that does not exist fails at create, and that one DBPool object can be initialised again after a
 * failed init and after close.
 */
package brinorix.frame.database;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.database.factory.DBFactory;
import brinorix.frame.database.group.DBGroup;
import brinorix.frame.database.inter.DBPool;
import brinorix.frame.exception.DataBaseException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * PostgreSQL on test.pg.host:test.pg.port (127.0.0.1:5432 by default), user test.pg.user
 * (postgres), databases test.pg.db1 (test) and test.pg.db2 (postgres).
 */
public class DBPoolTest {
	static final String HOST = System.getProperty("test.pg.host", "127.0.0.1");
	static final String PORT = System.getProperty("test.pg.port", "5432");
	static final String USER = System.getProperty("test.pg.user", "postgres");
	public static final String DB1 = System.getProperty("test.pg.db1", "test");
	public static final String DB2 = System.getProperty("test.pg.db2", "postgres");

	/** The settings of pool name on the given database. */
	public static void put(Properties props, String name, String database) {
		props.setProperty(name + ".db.driver", "org.postgresql.Driver");
		props.setProperty(name + ".db.url", "jdbc:postgresql://" + HOST + ":" + PORT + "/" + database);
		props.setProperty(name + ".db.user", USER);
		// Empty password, so the server must let this user connect without one.
		props.setProperty(name + ".db.password", "");
		props.setProperty(name + ".db.maxActive", "4");
		props.setProperty(name + ".db.maxActiveWait", "5");
	}

	/**
	 * The connection goes back through closeConnection in finally, so it is returned even when the
	 * query throws.
	 */
	public static String database(DBPool pool) throws Exception {
		Connection conn = pool.getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery("select current_database()");
			rs.next();
			return rs.getString(1);
		} finally {
			pool.closeConnection(conn);
		}
	}

	@Test
	void namedPoolsKeepTheirOwnDatabase() throws Exception {
		Properties props = new Properties();
		put(props, "a", DB1);
		put(props, "b", DB2);
		DBGroup group = new DBGroup();
		group.create("a", props);
		// Both pools come from the same Properties; create selects the "a." or "b." keys by the
		// name it is given.
		group.create("b", props);
		assertEquals(DB1, database(group.get("a")));
		assertEquals(DB2, database(group.get("b")));

		group.close("a");
		assertNull(group.get("a"));
		assertEquals(DB2, database(group.get("b")));
		group.close();
	}

	@Test
	void badSettingsFailOnCreate() throws Exception {
		Properties props = new Properties();
		// A database that does not exist makes create throw, so the failure shows at create rather
		// than at first use.
		put(props, "bad", "no_such_database_here");
		DBGroup group = new DBGroup();
		assertThrows(DataBaseException.class, () -> group.create("bad", props));
		assertNull(group.get("bad"));

		// the same pool takes corrected settings after a failed init, and opens again after close
		DBPool pool = DBFactory.getDBCPPool();
		assertThrows(DataBaseException.class, () -> pool.init("bad", props));
		// Overwrites bad.db.url with DB1 while keeping the pool name "bad".
		put(props, "bad", DB1);
		pool.init("bad", props);
		assertEquals(DB1, database(pool));
		pool.close();
		pool.init("bad", props);
		assertEquals(DB1, database(pool));
		pool.close();
	}
}
