package com.jalnevia.ipm.salahchart;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Read-only helper over a prebuilt SQLite file shipped in the assets as "location.mp3". On first
 * use the file is copied into the app's database directory. Every query method reads through
 * myDataBase, so openDataBase must run before any of them.
 */
public class LocationDB extends SQLiteOpenHelper {

	// The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.jalnevia.ipm/databases/";

	private static String DB_NAME = "location.mp3";

	private SQLiteDatabase myDataBase;

	private final Context myContext;
	
	/**
	 * Both ID keys are "_id", the column name Android's CursorAdapter requires, so the cursors
	 * below can feed adapters directly.
	 */
	public static String KEY_COUNTRY_ID = "_id";
	public static String KEY_COUNTRY_NAME = "name";

	public static String KEY_CITY_ID = "_id";
	public static String KEY_CITY_NAME = "city";
	/**
	 * This column is joined against salah_countries._id, so it holds the country's id, not its
	 * name.
	 */
	public static String KEY_CITY_COUNTRY_NAME = "country_name";
	public static String KEY_CITY_LATITUDE = "latitude";
	public static String KEY_CITY_LONGITUDE = "longitude";
	public static String KEY_CITY_STATE = "state";
	public static String KEY_CITY_DAYTIME = "daylight";
	public static String KEY_CITY_TIMEZONE = "timezone";

	public static String COUNTRY_TABLE = "salah_countries";
	public static String CITY_TABLE = "salah_cities";
	/**
	 * Alias of the computed "city(country)" column, e.g. "Paris(France)".
	 */
	public static String KEY_CUSTOM = "custom_key";

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public LocationDB(Context context) {

		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// DB_PATH is static and each constructor overwrites it with the real database directory.
		// The hardcoded value is only seen before the first instance exists.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// getReadableDatabase creates an empty file and its directory, and copyDataBase then
		// overwrites that file with the asset. A database that already opens is never recopied.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {

				// A failed copy surfaces as an Error, not as the declared IOException.
				throw new Error("Error copying database");

			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {

			String myPath = DB_PATH + DB_NAME;
			// Any SQLiteException, including one from an unreadable file, is treated as "not
			// present".
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS
							| SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			// database doesn't exist yet.
			e.printStackTrace();

		}

		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		try {
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Stops when read returns 0 or -1.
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
	 * Any previously opened handle is closed first, so repeated calls keep a single handle. The
	 * handle is read-only, so writes through it fail.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		checkDataBase();
		String myPath = DB_PATH + DB_NAME;

		try {
			if (myDataBase != null) {
				myDataBase.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.OPEN_READONLY);

	}

	/**
	 * Closes this class's own handle as well as the one SQLiteOpenHelper manages.
	 */
	@Override
	public synchronized void close() {

		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	// Add your public helper methods to access and get content from the
	// database.
	// You could return cursors by doing "return myDataBase.query(....)" so it'd
	// be easy for you to create adapters for your views.

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * An empty table gives an empty list.
	 */
	public List<Country> getCountries() {

		List<Country> lst = new ArrayList<Country>();

		String columns[] = { KEY_COUNTRY_ID, KEY_COUNTRY_NAME };

		Country country;
		Cursor cur = myDataBase.query(COUNTRY_TABLE, columns, null, null, null,
				null, null);

		if (cur.moveToFirst()) {
			do {
				country = new Country();
				// get the data into array, or class variable
				country.setId(cur.getInt(0));
				country.setName(cur.getString(1));
				lst.add(country);

			} while (cur.moveToNext());

			cur.close();

		}

		return lst;
	}

	/**
	 * Returns null for an empty name, and callers must handle that. Otherwise it does a substring
	 * match through the "%name%" pattern. The caller closes the cursor.
	 */
	public Cursor getCityCursorWithColumns(String cityName) {
		Cursor cursor = null;

		String columns[] = { KEY_CITY_ID, KEY_CITY_NAME, KEY_CITY_STATE };
		String whereClause = new String();

		if (!cityName.equals("")) {
			whereClause += " " + KEY_CITY_NAME + " like ?";
			cursor = myDataBase.query(CITY_TABLE, columns, whereClause.equals(" ") ? null : whereClause,
					new String[] { "%" + cityName + "%" }, null, null, null);
		}

		return cursor;

	}

	/**
	 * An empty name leaves whereClause as " ", which is turned into a null selection and returns
	 * every country. The caller closes the cursor.
	 */
	public Cursor getCountryCursorWithColumns(String countryName) {
		String columns[] = { KEY_COUNTRY_ID, KEY_COUNTRY_NAME };
		String whereClause = new String();
		String[] whereArgs = null;

		if (countryName.equals(""))
			whereClause = " ";
		else {
			whereClause += " " + KEY_COUNTRY_NAME + " like ?";
			whereArgs = new String[] { "%" + countryName + "%" };
		}
		Cursor cursor = myDataBase.query(COUNTRY_TABLE, columns, whereClause.equals(" ") ? null : whereClause, whereArgs, null,
				null, null);
		return cursor;

	}

	/**
	 * The id is a long appended directly, so no quoting is involved. With no match, the Country
	 * keeps its default fields; with several, the last row wins.
	 */
	public Country getCountryById(long id) {
		String whereClause = new String();
		Country country = new Country();
		whereClause += " where _id=" + id;

		String sql = "Select _id,name from salah_countries " + whereClause;
		Cursor cur = myDataBase.rawQuery(sql, null);
		
		if (cur.moveToFirst()) {
			do {

				country.setId(cur.getInt(0));
				country.setName(cur.getString(1));

			} while (cur.moveToNext());

		}
		cur.close();
		return country;
	}

	/**
	 * Returns all countries; the caller closes the cursor.
	 */
	public Cursor getCountryCursor() {
		String columns[] = { KEY_COUNTRY_ID, KEY_COUNTRY_NAME };
		Cursor cur = myDataBase.query(COUNTRY_TABLE, columns, null, null, null,
				null, null);

		return cur;
	}

	/**
	 * Column order: _id, country name, city, custom_key, state, latitude, longitude, daylight,
	 * timezone. SQLite resolves the double-quoted "(" and ")" as string literals, because no
	 * columns have those names.
	 */
	public Cursor getCitiesWithinCountry(String city, int countryId) {
		String whereClause = new String();
		String[] whereArgs = null;

		whereClause = " a._id=" + countryId;
		if (city.equals(""))
			whereClause = " a._id=" + countryId;
		else {
			whereClause += " and b." + KEY_CITY_NAME + " like ?";
			whereArgs = new String[] { "%" + city + "%" };
		}
		String sql = "Select b." + KEY_CITY_ID + ",a." + KEY_COUNTRY_NAME
				+ ",b." + KEY_CITY_NAME + ",b." + KEY_CITY_NAME + " || \"(\""
				+ " || a." + KEY_COUNTRY_NAME + " || "
				+ "\")\" custom_key ,b." + KEY_CITY_STATE + ",b."
				+ KEY_CITY_LATITUDE + ",b." + KEY_CITY_LONGITUDE + ",b."
				+ KEY_CITY_DAYTIME + ",b." + KEY_CITY_TIMEZONE + " from "
				+ "salah_countries a, salah_cities b where a._id=b."
				+ KEY_CITY_COUNTRY_NAME;

		// At most 25 rows are returned.
		if (!whereClause.equals(""))
			sql += " and " + whereClause + " LIMIT 25";
		else
			sql += " LIMIT 25";

		Cursor cur = myDataBase.rawQuery(sql, whereArgs);

		return cur;
	}

	/**
	 * Returns null for an empty name. Otherwise it gives the same columns as
	 * getCitiesWithinCountry across all countries, capped at 25 rows.
	 */
	public Cursor getCityCursor(String city) {
		Cursor cur = null;
		String whereClause = new String();

		if (!city.equals("")) {
			whereClause += " b." + KEY_CITY_NAME + " like ?";
			String sql = "Select b." + KEY_CITY_ID + ",a." + KEY_COUNTRY_NAME
					+ ",b." + KEY_CITY_NAME + ",b." + KEY_CITY_NAME + " || \"(\""
					+ " || a." + KEY_COUNTRY_NAME + " || "
					+ "\")\" custom_key ,b." + KEY_CITY_STATE + ",b."
					+ KEY_CITY_LATITUDE + ",b." + KEY_CITY_LONGITUDE + ",b."
					+ KEY_CITY_DAYTIME + ",b." + KEY_CITY_TIMEZONE + " from "
					+ "salah_countries a, salah_cities b where a._id=b."
					+ KEY_CITY_COUNTRY_NAME;

			if (!whereClause.equals(""))
				sql += " and " + whereClause + " LIMIT 25";

			cur = myDataBase.rawQuery(sql, new String[] { "%" + city + "%" });
		}
		return cur;
	}

	/**
	 * Column 8 is the country id, which only this method reads. With no match, the City keeps its
	 * default fields.
	 */
	public City getCityById(long id) {

		City city = new City();
		String whereClause = new String();
		whereClause += " b._id=" + id;
		String sql = "Select b." + KEY_CITY_ID + ",a." + KEY_COUNTRY_NAME
				+ ",b." + KEY_CITY_NAME + ",b." + KEY_CITY_STATE + ",b."
				+ KEY_CITY_LATITUDE + ",b." + KEY_CITY_LONGITUDE + ",b."
				+ KEY_CITY_DAYTIME + ",b." + KEY_CITY_TIMEZONE + ","
				+ "a._id country_id" + " from "
				+ "salah_countries a, salah_cities b where a._id=b."
				+ KEY_CITY_COUNTRY_NAME;

		if (!whereClause.equals(""))
			sql += " and " + whereClause + " LIMIT 25";

		Cursor cur = myDataBase.rawQuery(sql, null);

		if (cur.moveToFirst()) {
			do {
				// get the data into array, or class variable
				city.setCityId(cur.getInt(0));

				city.setCountryName(cur.getString(1));
				city.setCityName(cur.getString(2));
				city.setState(cur.getString(3));
				city.setLatitude(cur.getInt(4));
				city.setLongitude(cur.getInt(5));
				city.setDaylight(cur.getInt(6));
				city.setTimezone(cur.getInt(7));
				city.setCountryId(cur.getInt(8));

			} while (cur.moveToNext());

		}
		cur.close();

		return city;
	}

	/**
	 * The id is stored as a decimal string under "_id".
	 */
	public ArrayList<HashMap<String, String>> getCountriesHashMap() {

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		Cursor cur = getCountryCursor();

		if (cur.moveToFirst()) {
			do {
				HashMap<String, String> temp = new HashMap<String, String>();

				temp.put(KEY_COUNTRY_ID, Integer.toString(cur.getInt(0)));
				temp.put(KEY_COUNTRY_NAME, cur.getString(1));

				list.add(temp);

			} while (cur.moveToNext());

			cur.close();

		}

		return list;
	}

	/**
	 * An empty name returns an empty list without querying. KEY_CITY_ID and KEY_COUNTRY_ID are
	 * both "_id", so the map keys do not collide with the name keys.
	 */
	public ArrayList<HashMap<String, String>> getCitiesHashMap(
			String partialCityName) {

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String whereClause = new String();
		HashMap<String, String> temp;
		if (!partialCityName.equals("")) {
			whereClause += " city like ?";
			String sql = "Select b." + KEY_CITY_ID + ",a." + KEY_COUNTRY_NAME
					+ ",b." + KEY_CITY_NAME + ",b." + KEY_CITY_STATE + ",b."
					+ KEY_CITY_LATITUDE + ",b." + KEY_CITY_LONGITUDE + ",b."
					+ KEY_CITY_DAYTIME + ",b." + KEY_CITY_TIMEZONE + " from "
					+ "salah_countries a, salah_cities b where a._id=b."
					+ KEY_CITY_COUNTRY_NAME;

			if (!whereClause.equals(""))
				sql += " and " + whereClause + " LIMIT 25";

			Cursor cur = myDataBase.rawQuery(sql, new String[] { "%" + partialCityName + "%" });

			if (cur.moveToFirst()) {
				do {
					temp = new HashMap<String, String>();

					temp.put(KEY_CITY_ID, Integer.toString(cur.getInt(0)));

					temp.put(KEY_COUNTRY_NAME, cur.getString(1));
					temp.put(KEY_CITY_NAME, cur.getString(2));
					temp.put(KEY_CITY_STATE, cur.getString(3));

					list.add(temp);

				} while (cur.moveToNext());

			}
			cur.close();

		}
		return list;
	}

	/**
	 * Same query as getCitiesHashMap, but returns City objects; countryId is left unset here.
	 */
	public List<City> getCities(String partialCityName) {

		List<City> lst = new ArrayList<City>();
		String whereClause = new String();
		City city;
		if (!partialCityName.equals("")) {
			whereClause += " city like ?";
			String sql = "Select b." + KEY_CITY_ID + ",a." + KEY_COUNTRY_NAME
					+ ",b." + KEY_CITY_NAME + ",b." + KEY_CITY_STATE + ",b."
					+ KEY_CITY_LATITUDE + ",b." + KEY_CITY_LONGITUDE + ",b."
					+ KEY_CITY_DAYTIME + ",b." + KEY_CITY_TIMEZONE + " from "
					+ "salah_countries a, salah_cities b where a._id=b."
					+ KEY_CITY_COUNTRY_NAME;

			if (!whereClause.equals(""))
				sql += " and " + whereClause + " LIMIT 25";

			Cursor cur = myDataBase.rawQuery(sql, new String[] { "%" + partialCityName + "%" });

			if (cur.moveToFirst()) {
				do {
					city = new City();
					// get the data into array, or class variable
					city.setCityId(cur.getInt(0));
					city.setCountryName(cur.getString(1));
					city.setCityName(cur.getString(2));
					city.setState(cur.getString(3));
					city.setLatitude(cur.getInt(4));
					city.setLongitude(cur.getInt(5));
					city.setDaylight(cur.getInt(6));
					city.setTimezone(cur.getInt(7));
					lst.add(city);

				} while (cur.moveToNext());

			}
			cur.close();

		}
		return lst;
	}
}
