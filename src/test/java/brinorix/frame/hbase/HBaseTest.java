/*
 * Exercises the HBase wrapper end to end against a mini cluster that is started once for the whole
 * class. A group named "h" is built from properties that point at the cluster's ZooKeeper port,
 * and one connection taken from it is shared by every test. Each test creates its own table, works
 * on it and deletes it, so no test depends on another's rows. Together the tests cover typed
 * writes and reads, updates and deletes, range scans in both directions and with a filter, and
 * failures surfacing as HBaseException.
 */
package brinorix.frame.hbase;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.exception.HBaseException;
import brinorix.frame.hbase.group.HBaseGroup;
import brinorix.frame.hbase.util.HBaseConnection;
import brinorix.frame.hbase.util.HBaseResult;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.filter.PrefixFilter;
import org.apache.hadoop.hbase.util.Bytes;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs against an HBase mini cluster started once in this JVM. */
public class HBaseTest {
	private static HBaseTestingUtility cluster;
	private static HBaseGroup group;
	private static HBaseConnection conn;

	@BeforeAll
	static void start() throws Exception {
		cluster = new HBaseTestingUtility();
		cluster.startMiniCluster();
		Properties props = new Properties();
		props.setProperty("h.hbase.host", "127.0.0.1");
		// The mini cluster picks its ZooKeeper client port at start, so the port is read back here
		// rather than fixed in advance.
		props.setProperty("h.hbase.port", String.valueOf(cluster.getZkCluster().getClientPort()));
		group = new HBaseGroup();
		// The name "h" is the prefix of both keys set above.
		group.create("h", props);
		conn = group.get("h").getConnection();
	}

	@AfterAll
	static void stop() throws Exception {
		// Teardown runs in reverse of setup: the connection goes back to its entry first, then the
		// group closes, then the cluster shuts down.
		group.get("h").closeConnection(conn);
		group.close();
		cluster.shutdownMiniCluster();
	}

	/**
	 * Drains the result set into its row keys in scan order and closes it, so a caller can compare
	 * whole orderings with one assertion.
	 */
	private static List<String> rowKeys(HBaseResult rs) throws HBaseException {
		List<String> keys = new ArrayList<String>();
		while (rs.next()) {
			keys.add(rs.getRowKey());
		}
		rs.close();
		return keys;
	}

	@Test
	void rowsAreWrittenReadUpdatedAndDeleted() throws Exception {
		conn.createTable("track", new String[] { "f" }, null);
		assertTrue(conn.isTableExists("track"));
		assertFalse(conn.isTableDisabled("track"));

		conn.insert("track", "f", new JSONObject().put("rowKey", "r1").put("name", "first"));
		JSONArray list = new JSONArray();
		list.put(new JSONObject().put("rowKey", "r2").put("name", "second"));
		// The byte array is stored unchanged and is read back below both as a long and as raw
		// bytes.
		list.put(new JSONObject().put("rowKey", "r3").put("name", "third").put("raw", Bytes.toBytes(7L)));
		conn.insertList("track", "f", list);
		conn.insertBytes("track", "r1", "f", "count", Bytes.toBytes(42));
		conn.insertBytes("track", "r1", "f", "speed", Bytes.toBytes(12.5d));

		// A null column list reads the whole family. A single row key yields at most one row, so
		// next() is false after it.
		HBaseResult rs = conn.select("track", "f", null, "r1");
		assertTrue(rs.next());
		assertEquals("r1", rs.getRowKey());
		assertEquals("first", rs.getString("f", "name"));
		assertEquals(Integer.valueOf(42), rs.getInt("f", "count"));
		assertEquals(12.5d, rs.getDouble("f", "speed"), 0);
		// A column that was never written reads as null rather than throwing.
		assertNull(rs.getInt("f", "missing"));
		assertFalse(rs.next());
		rs.close();

		rs = conn.select("track", "f", new String[] { "raw" }, "r3");
		assertTrue(rs.next());
		assertEquals(Long.valueOf(7L), rs.getLong("f", "raw"));
		assertArrayEquals(Bytes.toBytes(7L), rs.getBytes("f", "raw"));
		rs.close();

		conn.update("track", "f", new JSONObject().put("rowKey", "r2").put("name", "changed"));
		rs = conn.select("track", "f", new String[] { "name" }, "r2");
		assertTrue(rs.next());
		assertEquals("changed", rs.getString("f", "name"));
		rs.close();

		assertTrue(conn.isRowExists("track", "r2"));
		conn.delete("track", "r2");
		assertFalse(conn.isRowExists("track", "r2"));

		conn.deleteTable("track");
		assertFalse(conn.isTableExists("track"));
	}

	@Test
	void rangeSelectRunsBothWaysAndFilters() throws Exception {
		// Split keys b and d make three regions, so the scans below can cross region boundaries.
		conn.createTable("range", new String[] { "f" }, new String[] { "b", "d" });
		JSONArray list = new JSONArray();
		for (String key : new String[] { "a1", "b1", "b2", "c1", "d1" }) {
			list.put(new JSONObject().put("rowKey", key).put("v", key));
		}
		conn.insertList("range", "f", list);

		// The stop key is exclusive: b1 to d1 returns b1, b2 and c1 but not d1.
		List<String> forward = rowKeys(conn.select("range", "f", new String[] { "v" }, "b1", "d1", null));
		assertEquals(java.util.Arrays.asList("b1", "b2", "c1"), forward);
		// A start key above the stop key scans in reverse. From c1 down to a1 this yields c1, b2
		// and b1, with a1 excluded.
		List<String> reversed = rowKeys(conn.select("range", "f", null, "c1", "a1", null));
		assertEquals(java.util.Arrays.asList("c1", "b2", "b1"), reversed);
		// Null bounds scan the whole table, and the prefix filter keeps only the keys that begin
		// with b.
		List<String> filtered = rowKeys(conn.select("range", "f", new String[] { "v" }, null, null, new PrefixFilter(Bytes.toBytes("b"))));
		assertEquals(java.util.Arrays.asList("b1", "b2"), filtered);
		conn.deleteTable("range");
	}

	@Test
	void checkedErrorsComeBackAsHBaseException() throws Exception {
		conn.createTable("errors", new String[] { "f" }, null);
		// Creating a table that already exists fails, and so does creating one with no column
		// families.
		assertThrows(HBaseException.class, () -> conn.createTable("errors", new String[] { "f" }, null));
		assertThrows(HBaseException.class, () -> conn.createTable("nofamily", null, null));
		// Empty table, family and row key names are each rejected.
		assertThrows(HBaseException.class, () -> conn.select("", "f", null, "r"));
		assertThrows(HBaseException.class, () -> conn.select("errors", "", null, "r"));
		assertThrows(HBaseException.class, () -> conn.delete("errors", ""));
		// update expects the row to exist already, and row "none" was never written.
		assertThrows(HBaseException.class, () -> conn.update("errors", "f", new JSONObject().put("rowKey", "none").put("a", "b")));
		assertThrows(HBaseException.class, () -> conn.deleteTable("missing"));
		// A JSON object without a rowKey field fails with the ROWKEY_NULL message, for insert and
		// for update alike.
		assertEquals(HBaseException.ROWKEY_NULL, assertThrows(HBaseException.class, () -> conn.insert("errors", "f", new JSONObject().put("a", "b"))).getMessage());
		assertEquals(HBaseException.ROWKEY_NULL, assertThrows(HBaseException.class, () -> conn.update("errors", "f", new JSONObject().put("a", "b"))).getMessage());
		conn.deleteTable("errors");
	}
}
