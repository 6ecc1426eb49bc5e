/*
 * Reads and rewrites .xls workbooks through the jxl library, with ExcelBean as the row type.
 * initExcel adds a sheet with a header row, and writeObjListToExcel fills rows from beans.
 * deleteObjListFromZExcel removes rows and deleteSheetFromZExcel removes sheets.
 * readSheetNameZFromExcel and readDataFromExcel return sheet names and row contents as JSON text.
 * Methods that change an existing file open it read-only, copy it into a writable workbook on the
 * same path, edit the copy, then call write and close; the file changes only when write runs. The
 * static font and format fields are shared, and format rebuilds them at the start of initExcel and
 * writeObjListToExcel.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.json.JSONArray;

public class ExcelUtil {
	private static WritableFont arial14font = null;
	private static WritableCellFormat arial14format = null;
	private static WritableFont arial10font = null;
	/**
	 * arial10format (bold, grey background) styles the header cells written by initExcel, and
	 * arial12format (plain, 10 point) styles the data cells written by writeObjListToExcel.
	 */
	private static WritableCellFormat arial10format = null;
	private static WritableFont arial12font = null;
	private static WritableCellFormat arial12format = null;
	
	private final static String UTF8_ENCODING = "UTF-8";

	/**
	 * 单元格的格式设置 字体大小 颜色 对齐方式、背景颜色等..
	 */
	private static void format() {
		// If any call throws WriteException, the formats after it keep their earlier values, which
		// are null on the first call. The trace is printed and the caller is not told.
		try {
			arial14font = new WritableFont(WritableFont.ARIAL, 14,WritableFont.BOLD);
			arial14font.setColour(Colour.LIGHT_BLUE);
			arial14font.setUnderlineStyle(UnderlineStyle.SINGLE);
			arial14format = new WritableCellFormat(arial14font);
			arial14format.setAlignment(Alignment.CENTRE);
			arial14format.setBorder(Border.ALL, BorderLineStyle.THIN);
			arial14format.setBackground(Colour.VERY_LIGHT_YELLOW);

			arial10font = new WritableFont(WritableFont.ARIAL, 10,WritableFont.BOLD);
			arial10format = new WritableCellFormat(arial10font);
			arial10format.setAlignment(Alignment.CENTRE);
			arial10format.setBorder(Border.ALL, BorderLineStyle.THIN);
			arial10format.setBackground(Colour.GRAY_25);

			arial12font = new WritableFont(WritableFont.ARIAL, 10);
			arial12format = new WritableCellFormat(arial12font);
			arial12format.setAlignment(Alignment.CENTRE);
			arial12format.setBorder(Border.ALL, BorderLineStyle.THIN);

		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化Excel
	 * @param fileName
	 * @param colName
	 */
	public static Boolean initExcel(String fileName, String sheetName,String[] colName) {
		format();
		WritableWorkbook workbook = null;
		try {
				// num is the index of the new sheet: 0 for a new file, or the existing sheet count
				// so the sheet goes last. With two sheets already present, the new one becomes
				// index 2.
				int num = 0;  //sheet起始标号
				File file= new File(fileName);
				if (file.exists()) {
					try{
						Workbook excelFile = Workbook.getWorkbook(file);
						if(excelFile == null){
							workbook = Workbook.createWorkbook(new File(fileName));
						}else{
							num = excelFile.getSheets().length;
							workbook = Workbook.createWorkbook(new File(fileName),
									excelFile);
						}
					}catch(BiffException ex){
						// A file that exists but cannot be parsed as a workbook is replaced by a
						// fresh empty workbook at the same path, so its old contents are lost once
						// write runs.
						workbook = Workbook.createWorkbook(new File(fileName));
						ex.printStackTrace();
					}
					
				}else{
					//如果文件不存在则创建文件
					file.createNewFile();
					workbook = Workbook.createWorkbook(new File(fileName));
				}
				// 创建字表
				WritableSheet sheet = workbook.createSheet(sheetName, num);
				// 设置行高
				sheet.setRowView(0, (int) (20.00 * 26)); // 设置行高
				// 创建单元格
				for (int j = 0; j < colName.length; j++) {
					// Writes one header label per colName entry across row 0. readDataFromExcel
					// later uses the length of this row as the number of columns to read.
					sheet.addCell(new Label(j, 0, colName[j], arial10format));
				}
				// 设置行高
				sheet.setRowView(1, (int) (17.00 * 20));
				workbook.write();
			return true;
		} catch (IOException | WriteException e) {
			e.printStackTrace();
			// Returns false after an IOException or WriteException, and the finally block still
			// closes the workbook.
			return false;
		} finally {
			if (workbook != null) {
				try {
					workbook.close();
				} catch (IOException | WriteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将数据写入到Excel
	 * @param objList 数据
	 * @param fileName 文件名
	 * @param startRow 起始行号，小于0时在已有数据之后追加
	 * @param sheetNum 第几个工作表
	 * @param context 
	 */
	public static <T> Boolean writeObjListToExcel(List<T> objList, String fileName,int startRow, int sheetNum,Context context) {
		format();
		Boolean result = false;
		// A null or empty list skips all file work and returns false.
		if (objList != null && objList.size() > 0) {
			WritableWorkbook workbook = null;
			InputStream is = null;
			try {
				WorkbookSettings set = new WorkbookSettings();
				set.setEncoding(UTF8_ENCODING);
				is = new FileInputStream(new File(fileName));
				// If the file is missing, opening the input stream above throws
				// FileNotFoundException, an IOException, so the method returns false without
				// creating a file.
				Workbook	wb = Workbook.getWorkbook(new File(fileName));
				workbook = Workbook.createWorkbook(new File(fileName), wb);
				// 获取工作表
				WritableSheet sheet = workbook.getSheet(sheetNum);

				int begin = 0;
				// A negative value appends after the last used row of column 0, header included,
				// so a header plus 2 rows gives begin 3. Otherwise begin = startRow + 1, so 0
				// writes from row 1 just under the header.
				if (startRow < 0) {
					begin = sheet.getColumn(0).length;
				}else{
					begin = startRow+1;
				}
				for ( int i = 0; i < objList.size(); i++) {
					
					// Every element is cast to ExcelBean whatever T is. Any other type throws
					// ClassCastException, which the catch does not cover.
					ExcelBean excelBean= (ExcelBean) objList.get(i);	
					// Builds the cells in the same 0 to 21 column order that readDataFromExcel
					// uses, so a bean that is read and then written keeps its columns.
					List<String> rowCells = new ArrayList<String>();
		
					rowCells.add(excelBean.getName()); // 姓名
					rowCells.add(excelBean.getSex()); // 性别
					rowCells.add(excelBean.getBoyRunKM()); // 男生跑步距离
					rowCells.add(excelBean.getBoyRunCore()); // 男生跑步等级
					rowCells.add(excelBean.getGirlRunKM()); // 女生跑步距离
					rowCells.add(excelBean.getGirlRunCore()); // 女生跑步等级
					rowCells.add(excelBean.getBoyJumpKm()); // 男生距离
					rowCells.add(excelBean.getBoyJumpCore()); // 男生
					rowCells.add(excelBean.getGirlJumpKm()); // 距离
					rowCells.add(excelBean.getGirlJumpCore()); // 分数
					rowCells.add(excelBean.getBoyRope()); // 男生
					rowCells.add(excelBean.getBoyRopeCore()); // 分数
					rowCells.add(excelBean.getGirlRope()); // 男生
					rowCells.add(excelBean.getGirlRopeCore()); // 分数
					rowCells.add(excelBean.getBoySolidBall());
					rowCells.add(excelBean.getBoySolidBallScore());
					rowCells.add(excelBean.getGirlSolidBall());
					rowCells.add(excelBean.getGirlSolidBallScore());
					rowCells.add(excelBean.getBoyBasketball());
					rowCells.add(excelBean.getBoyBasketballScore());
					rowCells.add(excelBean.getGirlBasketball());
					rowCells.add(excelBean.getGirlBasketballScore());
					for (int k = 0; k < rowCells.size(); k++) {
						if (rowCells.get(k) == null) rowCells.set(k, "");
						sheet.addCell(new Label(k, begin+i, rowCells.get(k),arial12format));
						// Width is in characters and comes from the current cell, so the last row
						// written sets each column. "男" gives 1 + 8 = 9 and "12.5km" gives 6 + 5 =
						// 11. A null field is written as empty text.
						if(rowCells.get(k).length() <=4){
							sheet.setColumnView(k, rowCells.get(k).length()+8);
						}else{
							sheet.setColumnView(k, rowCells.get(k).length()+5);
						}
					}
					// Sets a height of 350 (17.5 points) on row 1 + i, counting from row 1
					// whatever begin is.
					sheet.setRowView(1 + i, 350); // 设置行高
				}
				// Nothing reaches the file until this write. The finally block then closes both
				// the workbook and the input stream opened above.
				workbook.write();
				result = true;
			} catch (IOException | BiffException | WriteException e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (workbook != null) {
					try {
						workbook.close();
					} catch (IOException | WriteException e) {
						e.printStackTrace();
					}
				}
				if(is!=null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 将TJ中的数据文件中的数据删掉
	 * @param fileName
	 * @param rows
	 * @return
	 */
	public static Boolean deleteObjListFromZExcel(String fileName, String[] rows) {
		WritableWorkbook workbook = null;
		InputStream is = null;
		Boolean result = false;
		try {
			WorkbookSettings set = new WorkbookSettings();
			set.setEncoding(UTF8_ENCODING);
			is = new FileInputStream(new File(fileName));
			Workbook wb = Workbook.getWorkbook(new File(fileName));
			workbook = Workbook.createWorkbook(new File(fileName), wb);
			// Only the first sheet is edited.
			WritableSheet sheet = workbook.getSheet(0);
			
			int[] indices = new int[rows.length];
			for (int n = 0; n < rows.length; n++) {
				// 获得该行在TJ中的位置（跳过表头）
					indices[n] = Integer.parseInt(rows[n])+1;
			}
			// Duplicate entries are kept, so ["0","0"] removes sheet row 1 and then the row that
			// moved up into it. That removes the original rows 1 and 2.
			Arrays.sort(indices);
			for (int n = indices.length - 1; n >= 0; n--) {
					// Entries are data indices, and +1 skips the header, so "0" removes sheet row
					// 1. Removals run from the highest row down, so each index refers to the
					// original sheet. A non-numeric entry throws NumberFormatException, which is
					// not caught.
					sheet.removeRow(indices[n]);
			}
			workbook.write();
			result = true;
		} catch (IOException | BiffException  e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (workbook != null) {
				try {
					workbook.close();
				} catch (IOException | WriteException e) {
					e.printStackTrace();
				}
			}
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		return result;
	}
	
	/**
	 * Removes sheets in the order the indices are given, with no sorting, and each removal shifts
	 * later sheets down. So ["0","1"] removes the original sheets 0 and 2, and ["0","0"] removes
	 * the original sheets 0 and 1. A non-numeric entry throws NumberFormatException, which is not
	 * caught.
	 */
	public static Boolean deleteSheetFromZExcel(String fileName, String[] sheetRows) {
		WritableWorkbook workbook = null;
		InputStream is = null;
		Boolean result = false;
		try {
			WorkbookSettings set = new WorkbookSettings();
			set.setEncoding(UTF8_ENCODING);
			is = new FileInputStream(new File(fileName));
			Workbook wb = Workbook.getWorkbook(new File(fileName));
			workbook = Workbook.createWorkbook(new File(fileName), wb);
			
			// A workbook with no sheets is still rewritten, and the method still returns true.
			if(workbook.getSheets().length > 0){
				for (int n = 0; n < sheetRows.length; n++) {
					workbook.removeSheet(Integer.parseInt(sheetRows[n]));
				}
			}
			
			// result is set before write, so an IOException from write reaches the catch, which
			// resets it to false.
			result = true;
			workbook.write();
		} catch (IOException | BiffException  e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (workbook != null) {
				try {
					workbook.close();
				} catch (IOException | WriteException e) {
					e.printStackTrace();
				}
			}
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		return result;
	}
	

	/**
	 * 读取ExcelSheetName
	 * @param filePath
	 * @return
	 */
	public static String readSheetNameZFromExcel(String filePath) {
		// Returns a JSON array of "name,count" strings, one per sheet, where count is the length
		// of column 0 including the header. For example, a sheet "Sheet1" with a header and two
		// data rows gives ["Sheet1,3"].
		Workbook wb = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				// A missing file returns this plain message instead of JSON, and a read failure
				// falls through to empty text, so callers must tell all three results apart.
				return "文件不存在";
			}
			wb = Workbook.getWorkbook(file);
			Sheet[] sheets = wb.getSheets();
			Sheet sheet = sheets[0];
			JSONArray sheetArr = new JSONArray();
			for (int j = 0; j < sheets.length; j++) {
				sheetArr.put(sheets[j].getName() + "," +
							sheets[j].getColumn(0).length);
			}
			return sheetArr.toString();
		} catch (IOException | BiffException e) {
			e.printStackTrace();
		} finally {
			if (wb != null) {
				wb.close();
			}
		}
		return "";
	}

	/**
	 * 读取表数据
	 * filePath为EXCEL文件路径，sheetid为工作表序数号
	 * @param filePath
	 * @param sheetid
	 * @return
	 */
	public static String readDataFromExcel(String filePath, int sheetid) {
		// Returns the sheet's data rows as a JSON array of ExcelBean objects, serialized by
		// fastjson through the bean's getters.
		Workbook wb = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return "文件不存在";
			}
			wb = Workbook.getWorkbook(file);
			Sheet[] sheets = wb.getSheets();
			// A sheetid outside the sheet range throws ArrayIndexOutOfBoundsException, which is
			// not caught.
			Sheet sheet = sheets[sheetid];
			Cell[] nameCells = sheet.getColumn(0);

			Cell[] titleCells = sheet.getRow(0);
			List<ExcelBean> beans = new ArrayList<ExcelBean>();
			// The row count comes from column 0 and the column count from header row 0, and rows
			// start at 1 to skip the header. With 4 header cells, only name, sex, boyRunKM and
			// boyRunCore are set.
			for (int i = 1; i < nameCells.length; i++) {
				ExcelBean bean = new ExcelBean();
				for (int j = 0; j < titleCells.length; j++) {
					Cell cell = sheet.getCell(j, i);
					String contents = cell.getContents();
					// The column index j selects the setter in the order writeObjListToExcel
					// writes. Columns past 21 are read but not stored.
					if(j==0){
						bean.setName(contents);
					}else if(j==1){
						bean.setSex(contents);
					}else if(j==2){
						bean.setBoyRunKM(contents);
					}else if(j==3){
						bean.setBoyRunCore(contents);
					}else if(j==4){
						bean.setGirlRunKM(contents);
					}else if(j==5){
						bean.setGirlRunCore(contents);
					}else if(j==6){
						bean.setBoyJumpKm(contents);
					}else if(j==7){
						bean.setBoyJumpCore(contents);
					}else if(j==8){
						bean.setGirlJumpKm(contents);
					}else if(j==9){
						bean.setGirlJumpCore(contents);
					}else if(j==10){
						bean.setBoyRope(contents);
					}else if(j==11){
						bean.setBoyRopeCore(contents);
					}else if(j==12){
						bean.setGirlRope(contents);
					}else if(j==13){
						bean.setGirlRopeCore(contents);
					}else if(j==14){
						bean.setBoySolidBall(contents);
					}else if(j==15){
						bean.setBoySolidBallScore(contents);
					}else if(j==16){
						bean.setGirlSolidBall(contents);
					}else if(j==17){
						bean.setGirlSolidBallScore(contents);
					}else if(j==18){
						bean.setBoyBasketball(contents);
					}else if(j==19){
						bean.setBoyBasketballScore(contents);
					}else if(j==20){
						bean.setGirlBasketball(contents);
					}else if(j==21){
						bean.setGirlBasketballScore(contents);
					}
						
				}
				beans.add(bean);
			}
			return  JSON.toJSONString(beans);
		} catch (IOException | BiffException e) {
			e.printStackTrace();
		} finally {
			if (wb != null) {
				wb.close();
			}
		}
		return "";
	}
}
