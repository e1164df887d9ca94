/*
 * Keeps a record of each salah per day in a SQLite table and derives daily status and reports from
 * it. The table lives in a database file that is copied from the app's assets on first use. The
 * constructor fixes the directory. openDataBase or openWritableDatabase then copies the file if it
 * cannot be opened and opens it into myDataBase. Every query method uses myDataBase, so one of
 * these open methods must run first. createSalahRecord inserts or updates one row keyed by date,
 * salah id and type id, and getSalahStatusForThisDay and getReportBean read those rows back day by
 * day to find days with unoffered salah.
 */
package com.jalnevia.ipm.salahchart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnevia.ipm.utils.CalendarCalculator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SalahChartDBAdapter extends SQLiteOpenHelper {
	private static final String TAG = "SalahChartDBAdapter";

	/** TABLE DETAIL */
	private static final String DATABASE_TABLE = "offered_salah";

	public static final String KEY_ID = "_ID";
	public static final String KEY_DATE = "DATE";
	public static final String KEY_SALAH_ID = "SALAH_ID";
	public static final String KEY_TYPE_ID = "TYPE_ID";
	public static final String KEY_POSITION_ID = "POSITION_ID";
	public static final String KEY_SALAH_STATUS = "SALAH_STATUS";
	public static final String KEY_ACTUAL_TIME = "ACTUAL_TIME";
	public static final String KEY_OFFER_TIME = "OFFER_TIME";
	public static final String KEY_DIFFERENCE = "DIFFERENCE";
	public static final String KEY_HIJRI_DATE = "HIJRI_DATE";
	public static final String KEY_RAKAT = "RAKAT";
	public static final String KEY_IS_FRIDAY = "IS_FRIDAY";
	public static final String KEY_USER_ID = "USER_ID";


	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "salah_chart";

	/**
	 * Static and overwritten by every constructor with the directory the platform reports for
	 * DB_NAME, so all instances share the last value; the literal only holds until the first
	 * construction.
	 */
	private static String DB_PATH = "/data/data/com.jalnevia.ipm/databases/";

	/**
	 * File name used both for the asset that is copied and for the database on disk; the helper's
	 * super constructor also receives this name, not DATABASE_NAME.
	 */
	private static String DB_NAME = "salah_chart.mp3";

	/**
	 * Handle opened by openDataBase or openWritableDatabase; it is null until one of them runs,
	 * and every query method dereferences it.
	 */
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {
		// The file is replaced only when it cannot be opened, so an existing database is not
		// recopied and rows written earlier survive restarts.
		boolean dbExist = checkDataBase();

		if (!dbExist) {
			// Lets the helper create an empty database at the same path, which also makes the
			// databases directory exist before copyDataBase writes the asset over it.
			this.getReadableDatabase();

			try {
				copyDataBase();

			} catch (IOException e) {
				// The IOException becomes an Error, so a failed copy is not swallowed by the
				// IOException catch in the open methods.
				throw new Error("Error copying database");
			}
		}
	}

	public String getMinDateOfRecording() {
		// The aggregate returns a single row; on an empty table its value is NULL, so getString
		// gives null rather than the empty default, a case getReportBean handles.
		String sql = "select min(date(date)) from offered_salah";
		Cursor cur = myDataBase.rawQuery(sql, null);
		String date = "";

		if (cur.moveToFirst()) {
			do {
				date = cur.getString(0);
			} while (cur.moveToNext());

			cur.close();
		}

		return date;
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		// Any SQLiteException while opening, such as for a missing file, leaves checkDB null,
		// which is reported as false.
		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null;
	}

	public SalahChartDBAdapter(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		myContext = context;
		// Replaces the static path with the real databases directory for this context plus a
		// trailing slash, since later paths are built by plain concatenation.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}
	
	/**
	 * Returns five slots indexed by salah id 0 to 4; a slot is 1 when a row of type 2 with status
	 * 1 exists for that date and 0 otherwise, because the cursor only yields status 1 rows.
	 * Example: only Fajr and Asr recorded as 1 gives {1,0,1,0,0}.
	 */
	public int[] getSalahStatusForThisDay(String date){
		int[] salahData = new int[5];
		
		 for(int i = 0 ; i <= 4 ; i++){
			 Cursor cur =  fetchAllCursorForThisDate(date ,i ,2);
			 
			 if (cur.moveToFirst()) {
	                do {
	                	 cur.getInt(2);
	                	 cur.getInt(3);
	             
	                	 // Column 5 is SALAH_STATUS in the projection used by
	                	 // fetchAllCursorForThisDate.
	                	 int statusId = cur.getInt(5);
	                	 salahData[i] = statusId;
	                	 
	                  } while (cur.moveToNext());
	          }
	        
	        cur.close();  
		 
		 }
		
		return salahData;
	}
	
	public int[] getSalahDataForYesterday(){
		Date now = new Date();
		String strDate = null;
		Calendar cal = new GregorianCalendar();
		cal.setTime(now);
		cal.add(Calendar.DATE, -1);
		Date yesterday = cal.getTime();
		// CalendarCalculator.getDate supplies the string form that is compared against DATE
		// through date(?).
		strDate = CalendarCalculator.getDate(yesterday);
		
		return getSalahStatusForThisDay(strDate);
	}

	/**
	 * Walks back from yesterday one day at a time and returns up to numberOfDays days that have at
	 * least one salah not recorded as offered, newest first, stopping early at the first day
	 * before the earliest recorded date.
	 */
	public ArrayList<OfferedSalahReportBean> getReportBean(int numberOfDays) {
		ArrayList<OfferedSalahReportBean> list = new ArrayList<OfferedSalahReportBean>();

		Date now = new Date();
		Calendar minCal = new GregorianCalendar();
		minCal.setTime(now);

		String minDate = getMinDateOfRecording();
		Date dateMin;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// With no rows the minimum is null and dateMin becomes now, so yesterday is already before
		// it and the loop exits with an empty list; a parse failure falls back the same way.
		if (minDate != null) {
			try {
				dateMin = dateFormat.parse(minDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
				dateMin = new Date();
			}
		} else
			dateMin = new Date();

		minCal.setTime(dateMin);

		Calendar calculatedDate = new GregorianCalendar();
		calculatedDate.setTime(new Date());

		boolean isMinReached = false;

		// walk back one day at a time, collecting days with unoffered salah
		for (int i = 1, tempI = 1; i <= numberOfDays && !isMinReached; tempI++) {

			// i counts collected days and grows only when a day is added, while tempI counts days
			// stepped back; for numberOfDays 7 with two fully offered days among them, nine days
			// are examined.
			calculatedDate.setTime(new Date());
			calculatedDate.add(Calendar.DATE, tempI * -1);

			// minCal holds midnight of the earliest date while calculatedDate keeps the current
			// time of day, so the earliest recorded day itself still passes this check.
			if (calculatedDate.before(minCal)) {
				break;
			}

			String newDate = CalendarCalculator.getDate(calculatedDate.getTime());
			int[] salahStatus = getSalahStatusForThisDay(newDate);

			boolean hasUnofferedSalah = false;

			OfferedSalahReportBean bean = new OfferedSalahReportBean();
			bean.setDate(newDate);
			// A status of 0 puts the day in the report; any nonzero status sets that salah's flag
			// so the bean also shows which were offered.
			for (int j = 0; j < salahStatus.length; j++) {
				if (salahStatus[j] == 0) {
					hasUnofferedSalah = true;
				} else {
					switch (j) {
					case 0:
						bean.setFajr(true);
						break;
					case 1:
						bean.setZuhr(true);
						break;
					case 2:
						bean.setAsr(true);
						break;
					case 3:
						bean.setMagrib(true);
						break;
					case 4:
						bean.setIsha(true);
						break;
					}
				}
			}
			if (hasUnofferedSalah) {
				list.add(bean);
				i++;
			}
		}
		return list;
	}
	
	/**
	 * Upsert keyed by date, salah id and type id: when no such row exists it inserts one and
	 * returns the insert result (the new row id, or -1 on failure); otherwise it updates that row
	 * and returns 0. USER_ID is always written as 1.
	 */
	public long createSalahRecord(String date, int salahId, int typeId,
			int positionId, String actualTime, String offerTime, int salahStatus,int difference,String hijriDate,int rakat,int isFriday) {
		boolean isPresent = fetchAllForThisDate(date,salahId,typeId);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_SALAH_ID, salahId);
		initialValues.put(KEY_TYPE_ID, typeId);
		initialValues.put(KEY_POSITION_ID, positionId);
		initialValues.put(KEY_ACTUAL_TIME, actualTime);
		initialValues.put(KEY_OFFER_TIME, offerTime);
		initialValues.put(KEY_DIFFERENCE, difference);
		initialValues.put(KEY_HIJRI_DATE, hijriDate);
		initialValues.put(KEY_SALAH_STATUS, salahStatus);  
		initialValues.put(KEY_RAKAT, rakat);
		initialValues.put(KEY_IS_FRIDAY, isFriday);
		initialValues.put(KEY_USER_ID, 1);
		long updatedValue=0;
		if(!isPresent){
			updatedValue=myDataBase.insert(DATABASE_TABLE, null, initialValues);
		}else{
			updatedValue=0;
			myDataBase.update(DATABASE_TABLE, initialValues, KEY_DATE+ "=? and "+KEY_SALAH_ID+"=? and "+KEY_TYPE_ID+"=?", new String[]{date,Integer.toString(salahId),Integer.toString(typeId)});
		}
		return updatedValue;
	}

	public Cursor fetchAllOfferedSalah() {
		return myDataBase.query(DATABASE_TABLE, new String[] { KEY_ID,
				KEY_DATE, KEY_SALAH_ID, KEY_TYPE_ID, KEY_POSITION_ID,
				KEY_SALAH_STATUS, KEY_ACTUAL_TIME, KEY_OFFER_TIME,KEY_DIFFERENCE,KEY_HIJRI_DATE,KEY_RAKAT,KEY_IS_FRIDAY }, null, null, null,
				null, null);
	}

	public Cursor fetchAllForThisDate(String date) {

		String whereClause = KEY_DATE + "=" + "date(?)";

		return myDataBase.query(DATABASE_TABLE, new String[] { KEY_ID,
				KEY_DATE, KEY_SALAH_ID, KEY_TYPE_ID, KEY_POSITION_ID,
				KEY_SALAH_STATUS, KEY_ACTUAL_TIME, KEY_OFFER_TIME,KEY_DIFFERENCE,KEY_HIJRI_DATE,KEY_RAKAT,KEY_IS_FRIDAY }, whereClause, new String[] { date },
				null, null, null);
	}


	public boolean fetchAllForThisDate(String date,int salahId, int salahType) {

		String whereClause = KEY_DATE + "=" + "date(?)";
		// salahId and salahType are ints appended into the clause while only the date is bound;
		// date(?) turns the argument into yyyy-MM-dd text before it is compared with the stored
		// DATE.
		whereClause = whereClause + " and " + KEY_SALAH_ID+ "=" +salahId;
		whereClause = whereClause + " and " + KEY_TYPE_ID+ "=" + salahType;

		Cursor cursor =  myDataBase.query(DATABASE_TABLE, new String[] { KEY_ID,
				KEY_DATE, KEY_SALAH_ID, KEY_TYPE_ID, KEY_POSITION_ID,
				KEY_SALAH_STATUS, KEY_ACTUAL_TIME, KEY_OFFER_TIME,KEY_DIFFERENCE,KEY_HIJRI_DATE,KEY_RAKAT,KEY_IS_FRIDAY }, whereClause,
				new String[] { date }, null, null, null);
		
		int value=cursor.getCount();
		cursor.close();
		return value!=0;
	}
	
	/**
	 * Same filter as the boolean overload plus SALAH_STATUS = 1; the caller owns the returned
	 * cursor and must close it.
	 */
	public Cursor fetchAllCursorForThisDate(String date,int salahId, int salahType) {

		String whereClause = KEY_DATE + "=" + "date(?)";
		whereClause = whereClause + " and " + KEY_SALAH_ID+ "=" +salahId;
		whereClause = whereClause + " and " + KEY_TYPE_ID+ "=" + salahType;
		whereClause = whereClause + " and " + KEY_SALAH_STATUS+ "=" + 1;

		Cursor cursor =  myDataBase.query(DATABASE_TABLE, new String[] { KEY_ID,
				KEY_DATE, KEY_SALAH_ID, KEY_TYPE_ID, KEY_POSITION_ID,
				KEY_SALAH_STATUS, KEY_ACTUAL_TIME, KEY_OFFER_TIME,KEY_DIFFERENCE,KEY_HIJRI_DATE,KEY_RAKAT,KEY_IS_FRIDAY }, whereClause,
				new String[] { date }, null, null, null);
		
		return cursor;
	}
	
	public Cursor getQueryResults(String sql){
		Cursor cur =  myDataBase.rawQuery(sql, null);
		return cur;
	}

	/**
	 * The lower bound is exclusive at fromDate and the upper bound inclusive at endDate, and an
	 * empty string drops that bound; with both empty the where clause stays null and every row is
	 * returned.
	 */
	public Cursor fetchAllForThisDateAndGroup(String fromDate, String endDate,
			int groupId) {

		String whereClause = null;

		if (!fromDate.equals(""))
			whereClause = "date(" + KEY_DATE + ")>" + "date(\"" + fromDate
					+ "\")";

		if (!endDate.equals("")) {
			if (whereClause != null) {
				whereClause = whereClause + " and ";
			} else {
				whereClause = "";
			}
			whereClause = whereClause + "date(" + KEY_DATE + ")<=" + "date(\""
					+ endDate + "\")";
		}
	

		return myDataBase
				.query(DATABASE_TABLE, new String[] { KEY_DATE,
						KEY_SALAH_ID, KEY_SALAH_STATUS, KEY_POSITION_ID,
						KEY_SALAH_STATUS, KEY_ACTUAL_TIME, KEY_OFFER_TIME,KEY_DIFFERENCE,KEY_HIJRI_DATE,KEY_IS_FRIDAY }, whereClause, null,
						null, null, null);
	}

	public Cursor fetchAllGeneric(String[] columns, String whereClause,
			String groupClause) {

		return myDataBase.query(DATABASE_TABLE, columns, whereClause, null,
				groupClause, null, null);
	}

	/**
	 * Returns one row per date and salah id with the summed RAKAT, using the same exclusive-from,
	 * inclusive-end bounds as fetchAllForThisDateAndGroup; here the no-bound case is an empty
	 * string rather than null.
	 */
	public Cursor fetchQuery1(String fromDate, String endDate) {
		String[] columns = new String[] { KEY_DATE, KEY_SALAH_ID,
				"sum(\"" + KEY_RAKAT + "\")" };
		String groupByColumns = KEY_DATE + "," + KEY_SALAH_ID;
		String whereClause = "";

		if (!fromDate.equals(""))
			whereClause = "date(" + KEY_DATE + ")>" + "date(\"" + fromDate
					+ "\")";

		if (!endDate.equals("")) {
			if (!whereClause.equals("")) {
				whereClause = whereClause + " and ";
			} else {
				whereClause = "";
			}
			whereClause = whereClause + "date(" + KEY_DATE + ")<=" + "date(\""
					+ endDate + "\")";
		}

		return fetchAllGeneric(columns, whereClause, groupByColumns);
	}

	private void copyDataBase() throws IOException {

		InputStream myInput = myContext.getAssets().open(DB_NAME);

		String outFileName = DB_PATH + DB_NAME;

		OutputStream myOutput = new FileOutputStream(outFileName);

		try {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so copying stops there; each pass writes only the
			// bytes actually read into the 1024-byte buffer.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			// Close the streams
			myOutput.close();
			myInput.close();
		}
	}

	/**
	 * createDataBase runs first so the copied file exists at DB_PATH before it is opened
	 * read-write into myDataBase.
	 */
	public void openWritableDatabase() throws SQLException {
		try {
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Same sequence as openWritableDatabase but opens read-only, so only the read methods suit
	 * this handle.
	 */
	public void openDataBase() throws SQLException {
		try {
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public synchronized void close() {

		// Closes the directly opened handle before the helper's own, which the helper created only
		// if getReadableDatabase ran during createDataBase.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * Left empty because the schema arrives in the copied asset file rather than through the
	 * helper's create step.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
