/*
 * Writes an xlsx workbook one row at a time through a streaming workbook, and reads the first
 * sheet of an xls or xlsx stream into string arrays. A writer instance holds one sheet and the
 * rowNumber counter. setColumnStyle sets per-column formats and input validation, append and draw
 * add content at rowNumber and advance it, toByteArray serializes, and close disposes the
 * workbook. The static read converts each cell to trimmed text through numToStr, which formats
 * dates, numbers, errors and booleans.
 */
package brinorix.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtil {
	
	/**The time format*/
	public final static String TIME_FORMAT = "yyyy-mm-dd hh:mm:ss";
	/**The date format*/
	public final static String DATE_FORMAT = "yyyy-mm-dd";
	
	/**The integer format*/
	public final static String INTEGER_FORMAT = "0";
	/**The float format*/
	public final static String FLOAT_FORMAT = "0.00";
	/**The String format*/
	public final static String TEXT_FORMAT = "@";
	/**The money format*/
	public final static String MONEY_FORMAT = "###,##0.00";

	
	
	/**
	 * Writer state used by every instance method; close sets wb and sheet to null.
	 */
	Workbook wb = null;
	Sheet sheet = null;
	/**
	 * Text-format style given to null and String cells in append, so they are stored as text
	 * rather than as numbers.
	 */
	CellStyle cellStyle = null;
	/**
	 * Index of the next row to write: append adds one and draw adds ten.
	 */
	public int rowNumber = 0;
	/**
	 * Once rowNumber reaches this cap, append writes nothing.
	 */
	int maxRowNumber = 1000000;
	
	/**
	 * Kept so that close can close the buffer of the last toByteArray call.
	 */
	ByteArrayOutputStream os = null;
	
	public ExcelUtil() {
		// A streaming workbook, which close relies on when it casts wb to SXSSFWorkbook to dispose
		// it.
		wb = new SXSSFWorkbook();
		sheet = wb.createSheet();
		DataFormat format = wb.createDataFormat(); 
		cellStyle = wb.createCellStyle();
		cellStyle.setDataFormat(format.getFormat(TEXT_FORMAT));
	}
	
	
	/**
	 * set datavalidation for cell
	 * @param style {@link #setDataValidationView(int, int, int, int, String)}
	 * */
	public void setColumnStyle(String[] style){
		if (style==null) return;
		DataFormat format = wb.createDataFormat(); 
		for (int i = 0; i < style.length; i++) {
			CellStyle columnStyle = wb.createCellStyle();
			// A null or empty entry gives that column the text format.
			if (style[i]!=null&&!"".equals(style[i])) {
				columnStyle.setDataFormat(format.getFormat(style[i]));
			}else {
				columnStyle.setDataFormat(format.getFormat(TEXT_FORMAT));
			}
			
			sheet.setDefaultColumnStyle(i, columnStyle);  
	        sheet.setColumnWidth(i, 5540);
	        
	        // The validation spans rows 1 through 0xffff (65535) of column i, so row 0 is not
	        // checked; styles that match no known format get none.
	        DataValidation validation = setDataValidationView(1, 0xffff, i, i, style[i]);
	        if (validation!=null) sheet.addValidationData(validation);
		}
	}
	
	/**
	 * set DataValidation
	 * @param style 
	 * <li><h1>{@link #DATE_FORMAT}</h1>
	 * <li><h1>{@link #TIME_FORMAT}</h1>
	 * <li><h1>{@link #FLOAT_FORMAT}</h1>
	 * <li><h1>{@link #INTEGER_FORMAT}</h1>
	 * <li><h1>{@link #MONEY_FORMAT}</h1>
	 * 
	 * ...{@link org.apache.poi.ss.usermodel.DataValidationConstraint}
	 * returns null if not fitted
	 * */
	private DataValidation setDataValidationView(int firstRow, int endRow, int firstCol, int endCol, String style){
		DataValidationHelper help = sheet.getDataValidationHelper();
		DataValidationConstraint constraint = null;
		// Styles are compared exactly with the constants, so a pattern like "0.000" gets no
		// validation.
		if (INTEGER_FORMAT.equals(style)) {
			constraint = help.createIntegerConstraint(DataValidationConstraint.OperatorType.BETWEEN, String.valueOf(Integer.MIN_VALUE), String.valueOf(Integer.MAX_VALUE));
		}else if (DATE_FORMAT.equals(style)||TIME_FORMAT.equals(style)) {
			constraint = help.createDateConstraint(DataValidationConstraint.OperatorType.BETWEEN, "0", "73049", style);
		}else if (FLOAT_FORMAT.equals(style)) {
			// -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not
			// the most negative one.
			constraint = help.createDecimalConstraint(DataValidationConstraint.OperatorType.BETWEEN, String.valueOf(-Float.MAX_VALUE), String.valueOf(Float.MAX_VALUE));
		}else if (MONEY_FORMAT.equals(style)) {
			// Money columns accept only zero or more.
			constraint = help.createDecimalConstraint(DataValidationConstraint.OperatorType.BETWEEN, "0", String.valueOf(Float.MAX_VALUE));
		}else{
			return null;
		}
		CellRangeAddressList regions = new CellRangeAddressList(firstRow, endRow, firstCol, endCol);
		DataValidation validation = help.createValidation(constraint, regions);
		validation.setSuppressDropDownArrow(true);
		// With the error box on, Excel rejects input outside the constraint instead of only
		// warning.
		validation.setShowErrorBox(true);
		return validation;
	}
	
	/**
	 * Writes temp as row rowNumber and returns the new count; at the cap it writes nothing and
	 * returns the same count as the call before.
	 */
	public int append(Object[] temp){
		
		if (rowNumber>=maxRowNumber) {
			return rowNumber;
		}
		
		Cell cell = null;
		Row row = sheet.createRow(rowNumber);
		
		if (temp!=null) {
			for (int i = 0; i < temp.length; i++) {
				cell = row.createCell(i);
				
				if (temp[i]==null) {
					cell.setCellStyle(cellStyle);
					cell.setCellValue("");
				}else if (temp[i] instanceof String) {
					cell.setCellStyle(cellStyle);
					cell.setCellValue(temp[i].toString());
				}else if (temp[i] instanceof Integer) {
					// Numeric types become numeric cells by way of their string form, e.g. 0.1f
					// becomes the double 0.10000000149011612; other types are stored as toString
					// text without the text style.
					cell.setCellValue(Integer.parseInt(temp[i].toString()));
				}else if (temp[i] instanceof Long) {
					cell.setCellValue(Long.parseLong(temp[i].toString()));
				}else if (temp[i] instanceof Float) {
					cell.setCellValue(Float.parseFloat(temp[i].toString()));
				}else if (temp[i] instanceof Double) {
					cell.setCellValue(Double.parseDouble(temp[i].toString()));
				}else{
					cell.setCellValue(temp[i].toString());
				}
				
			}
		}else{
			
			// A null array writes a row holding one empty text cell.
			sheet.setColumnWidth(0, 5540);
			
			cell = row.createCell(0);
			cell.setCellStyle(cellStyle);
			cell.setCellValue("");
		}
		
		
		rowNumber ++;
		return rowNumber;
	}
	
	public void draw(byte[]pic){
		// Anchors a JPEG at column 0 of the current row and resizes it to its natural size; ten
		// rows are reserved after it by advancing rowNumber.
		Drawing patriarch = sheet.createDrawingPatriarch();
		ClientAnchor anchor = patriarch.createAnchor(0, 0, 512, 255, 0, rowNumber, 10, 20);
		anchor.setAnchorType(ClientAnchor.DONT_MOVE_AND_RESIZE);
		Picture picture = patriarch.createPicture(anchor, wb.addPicture(pic, Workbook.PICTURE_TYPE_JPEG));
		picture.resize();
		rowNumber+=10;
	}
	
	
	/**
	 * Reads the first sheet from the 0-based row index onward, skipping missing or empty rows;
	 * returns null when name is empty or ends in neither xls nor xlsx.
	 */
	public static List<String[]> read(InputStream input, String name, int index) throws Exception{
		if (name==null||name.equals("")) {
			return null;
		}
		
		
		
		Workbook workbook = null;
		Row row = null;
		if (name.trim().toLowerCase().endsWith("xls")) {
			workbook = new HSSFWorkbook(input);
		}else if (name.trim().toLowerCase().endsWith("xlsx")) {
			workbook = new XSSFWorkbook(input);
		}
		
		if (workbook==null) {
			return null;
		}
		
		List<String[]> list = new ArrayList<String[]>();
		Sheet sheet = workbook.getSheetAt(0);
		
		// The cell count of row 0 sets the minimum array length, so shorter rows are padded with
		// null entries.
		int cellLength = sheet.getRow(0)==null?0:sheet.getRow(0).getLastCellNum();
		String[] str = null;
		for (int i = index; i <= sheet.getLastRowNum(); i++) {
			row = sheet.getRow(i);
			if (sheet.getRow(i)==null||row.getLastCellNum()==-1) {
				continue;
			}
			
			if (row.getLastCellNum()>cellLength) {
				str = new String[row.getLastCellNum()];
			}else{
				str = new String[cellLength];
			}
			for (int j = 0; j < row.getLastCellNum(); j++) {
				// Missing cells within a row become empty strings through numToStr.
				str[j] = numToStr(row.getCell(j));
			}
			list.add(str);
		}
		sheet = null;
		workbook = null;
		
		return list;
	}
	
	
	/**
	 * cell to String
	 * @throws Exception
	 */
	private static String numToStr(Cell cell) throws Exception{
		if (cell==null) {
			return "";
		}
		String str = null;
		// A formula cell is read by the type of its cached result.
		int type = cell.getCellType()==Cell.CELL_TYPE_FORMULA?cell.getCachedFormulaResultType():cell.getCellType();
		
		if (type==Cell.CELL_TYPE_NUMERIC) {
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				Date date = cell.getDateCellValue();
				// Date-formatted numbers are printed as "yyyy-MM-dd HH:mm:ss" text.
				str = TimeUtil.changeTimeInMillis(date.getTime(), "yyyy-MM-dd HH:mm:ss", null);
			}else{
				double num = cell.getNumericCellValue();
				// At or above 10000000000 the fraction is dropped by longValue, e.g. 12345678901.6
				// gives "12345678901".
				if (num>=10000000000L) {
					BigDecimal decimal = new BigDecimal(num);
					long whole = decimal.setScale(10, BigDecimal.ROUND_HALF_UP).longValue();
					str = String.valueOf(whole);
				}else{
					// Whole numbers print without ".0", e.g. 12.0 becomes "12"; no value prints with an
					// exponent.
					if (num==(long)num) {
						str = String.valueOf((long)num);
					}else{
						// For example, 0.50 prints as "0.5".
						str = BigDecimal.valueOf(num).stripTrailingZeros().toPlainString();
					}
				}
			}
		}else if(type==Cell.CELL_TYPE_ERROR) {
			// Errors print as their Excel code text, such as "#DIV/0!".
			str=FormulaError.forInt(cell.getErrorCellValue()).getString();
		}else if(type==Cell.CELL_TYPE_BOOLEAN) {
			str=String.valueOf(cell.getBooleanCellValue());
		}else{
			// String and blank cells both take this branch, so a blank cell reads as an empty
			// string.
			str =cell.getStringCellValue();
		}
		if (str!=null) {
			str = str.trim();
		}
		return str;
	}
	
	/**
	 * Each call writes the whole workbook into a new buffer; after close it returns null.
	 */
	public byte[] toByteArray()throws IOException{
		if (wb==null) {
			return null;
		}
		os = new ByteArrayOutputStream();
		wb.write(os);
		return os.toByteArray();
	}
	
	/**
	 * After close the instance cannot be written again; toByteArray then returns null. The
	 * temporary files behind the streaming sheet are deleted.
	 */
	public void close(){
		if (os!=null) {
			try {os.close();} catch (IOException e) {}
		}
		if (wb!=null) {
			((SXSSFWorkbook)wb).dispose();
		}
		wb = null;
		sheet = null;
	}
	
}
