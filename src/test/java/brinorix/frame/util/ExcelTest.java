/*
 * Round-trips spreadsheets through ExcelUtil. One test builds an xlsx with per-column formats, an
 * embedded JPEG and rows of mixed types, reads it back as strings, and inspects the picture anchor
 * with POI. The other writes an xls with POI holding a date, numbers, a boolean and a formula, and
 * checks how read renders each cell. read takes a stream, a file name whose extension selects the
 * format, and a start row; rows that are absent from the sheet produce no entries.
 */
package brinorix.frame.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

public class ExcelTest {

	@Test
	void sheetWithStylesAndPictureReadsBack() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 120x80 image is encoded as JPEG, so the drawn picture has a known pixel size.
		ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);

		// This is POI's temporary-file folder. Counting its files before and after checks that
		// close leaves nothing extra there.
		File temp = new File(System.getProperty("java.io.tmpdir"), "poifiles");
		int tempFiles = temp.list() == null ? 0 : temp.list().length;
		ExcelUtil excel = new ExcelUtil();
		// One format applies per column; the null leaves the note column without one.
		excel.setColumnStyle(new String[] { ExcelUtil.TEXT_FORMAT, ExcelUtil.INTEGER_FORMAT, ExcelUtil.FLOAT_FORMAT, null });
		excel.append(new Object[] { "name", "count", "price", "note" });
		excel.append(new Object[] { "apple", 3, 2.5d, null });
		// The picture is drawn after the apple row, so its anchor starts at row 2, which the row2
		// check below relies on.
		excel.draw(jpeg.toByteArray());
		excel.append(new Object[] { "pear", 12000000000L, 1.25f, "x" });
		byte[] data = excel.toByteArray();
		excel.close();
		// Once closed, the workbook is gone and toByteArray gives null.
		assertNull(excel.toByteArray());
		assertEquals(tempFiles, temp.list().length);

		// Start row 1 skips the header. The null cell reads as an empty string, and the long and
		// float come back without an exponent or trailing zeros.
		List<String[]> rows = ExcelUtil.read(new ByteArrayInputStream(data), "sheet.xlsx", 1);
		assertEquals(2, rows.size());
		assertArrayEquals(new String[] { "apple", "3", "2.5", "" }, rows.get(0));
		assertArrayEquals(new String[] { "pear", "12000000000", "1.25", "x" }, rows.get(1));
		// A .csv name is not a format read accepts, so it returns null instead of rows.
		assertNull(ExcelUtil.read(new ByteArrayInputStream(data), "sheet.csv", 0));

		// the picture keeps its own 120x80 px size: 120 px into the wide first column, four 20 px rows
		XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(data));
		XSSFClientAnchor anchor = ((XSSFPicture) book.getSheetAt(0).getDrawingPatriarch().getShapes().get(0)).getClientAnchor();
		assertEquals(0, anchor.getCol2());
		assertEquals(120 * org.apache.poi.util.Units.EMU_PER_PIXEL, anchor.getDx2());
		// Row2 is the start row 2 plus the four rows the 80 px height covers.
		assertEquals(2 + 4, anchor.getRow2());
		book.close();
	}

	@Test
	void xlsReadsNumbersDatesAndText() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		Row head = sheet.createRow(0);
		head.createCell(0).setCellValue("when");
		head.createCell(1).setCellValue("value");
		Row row = sheet.createRow(1);
		// This date cell carries the date-time style set below. read returns it as a date-time
		// string, not as a serial number.
		row.createCell(0).setCellValue(new java.util.GregorianCalendar(2026, 11, 12, 8, 30, 0).getTime());
		org.apache.poi.ss.usermodel.CellStyle style = book.createCellStyle();
		style.setDataFormat(book.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
		row.getCell(0).setCellStyle(style);
		row.createCell(1).setCellValue(12.0);
		row.createCell(2).setCellValue(true);
		row.createCell(3).setCellFormula("1+2");
		row.createCell(4).setCellValue(3e9);
		row.createCell(5).setCellValue(12345678.5);
		// evaluateAll stores the formula's result 3 in the file, which read returns for cell 3.
		book.getCreationHelper().createFormulaEvaluator().evaluateAll();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out);
		book.close();

		// The name has an upper-case extension and a trailing space, yet is still read as xls.
		// Whole-number doubles such as 12.0 and 3e9 print without a fraction or exponent, while
		// 12345678.5 keeps its decimal part.
		List<String[]> rows = ExcelUtil.read(new ByteArrayInputStream(out.toByteArray()), "old.XLS ", 0);
		assertArrayEquals(new String[] { "when", "value" }, rows.get(0));
		assertArrayEquals(new String[] { "2026-12-12 08:30:00", "12", "true", "3", "3000000000", "12345678.5" }, rows.get(1));

		// a sheet whose data starts below an empty first row
		HSSFWorkbook late = new HSSFWorkbook();
		late.createSheet().createRow(2).createCell(0).setCellValue("late");
		out = new ByteArrayOutputStream();
		late.write(out);
		late.close();
		// Start row 0 still yields 'late' as the first entry, because the two missing rows above
		// it are skipped.
		assertArrayEquals(new String[] { "late" }, ExcelUtil.read(new ByteArrayInputStream(out.toByteArray()), "late.xls", 0).get(0));
	}
}
