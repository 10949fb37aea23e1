/*
 * Writes a tab-separated layer file and checks the map's point-in-area search, its radius search,
 * layer removal, and the error raised for a missing file.
 */
package brinorix.frame.map;

import static org.junit.jupiter.api.Assertions.*;

import brinorix.frame.exception.MapException;
import brinorix.frame.map.factory.MapFactory;
import brinorix.frame.map.inter.Map;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MapTest {
	/**
	 * A header row of column names is followed by rows of name, code and comma-separated "lon lat"
	 * points. Four points make a rectangle and one point makes a single place. The unnamed EMPTY
	 * row covers both rectangles, yet the searches below never return it.
	 */
	static final String LAYER = "name\tcode\n"
			+ "west\tW1\t116.0 39.0,116.5 39.0,116.5 39.5,116.0 39.5\n"
			+ "\tEMPTY\t116.0 39.0,117.0 39.0,117.0 40.0,116.0 40.0\n"
			+ "east\tE1\t116.5 39.0,117.0 39.0,117.0 39.5,116.5 39.5\n"
			+ "station\tS1\t116.40 39.90\n"
			+ "depot\tD1\t116.41 39.90\n";

	@Test
	void searchesRunOnTheLayerFile(@TempDir File dir) throws Exception {
		File file = new File(dir, "roads.txt");
		Files.write(file.toPath(), LAYER.getBytes(StandardCharsets.UTF_8));
		Map map = MapFactory.getMapInfoMap();
		map.init();
		map.addLayer("roads", file.getPath());

		assertArrayEquals(new String[] { "west", "W1" }, map.searchAtPoint("roads", 116.2, 39.2));
		assertArrayEquals(new String[] { "east", "E1" }, map.searchAtPoint("roads", 116.8, 39.2));
		assertNull(map.searchAtPoint("roads", 118, 39.2));

		// 0.01 degree of longitude at 39.9 degrees north is about 853 m
		String[] near = map.searchWithinRadius("roads", 116.402, 39.90, 2000, 0);
		assertEquals("station", near[0]);
		assertEquals(170, Long.parseLong(near[2]), 2);
		String[] depot = map.searchWithinRadius("roads", 116.412, 39.90, 2000, 0);
		assertEquals("depot", depot[0]);
		// No feature within 2000 m gives null.
		assertNull(map.searchWithinRadius("roads", 100, 20, 2000, 0));

		map.removerLayer("roads");
		// After removal the layer name finds nothing, even at a point it used to cover.
		assertNull(map.searchAtPoint("roads", 116.2, 39.2));
		map.close();
	}

	@Test
	void missingLayerFileIsRefused() throws Exception {
		Map map = MapFactory.getMapInfoMap();
		map.init();
		assertThrows(MapException.class, () -> map.addLayer("none", "/no/such/layer.txt"));
	}
}
