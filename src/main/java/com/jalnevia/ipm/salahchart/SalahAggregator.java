/*
 * Works out prayer statistics for reports, with two Friday counters based on the device's current
 * date and one method that returns an offered-versus-expected summary. getSalahCount opens the
 * salah database through SalahChartDBAdapter and counts offered records for one prayer and type.
 * It takes the expected total as the days since the earliest recording plus today, when the prayer
 * has already come. It then fills a SalahAggregatorBean and closes the adapter.
 */
package com.jalnevia.ipm.salahchart;

import android.content.Context;
import android.database.Cursor;

import com.jalnevia.ipm.utils.CalendarCalculator;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SalahAggregator {

	// rows: salah type, columns: salah
	private int salahMatrix[][] = { { 0, 0, 4, 0, 4, 0 },
			{ 2, 4, 0, 0, 0, 4 },
			{ 2, 4, 4, 3, 4, 2 },
			{ 0, 2, 0, 2, 2, 4 },
			{ 0, 0, 0, 2, 2, 2 },
			{ 0, 0, 0, 0, 3, 0 },
			{ 0, 2, 0, 0, 2, 2 } };

	private Context context;

	private SalahAggregator() {

	}

	public SalahAggregator(Context ctx) {

		context = ctx;
	}

	/**
	 * Counts the Fridays from the 1st of the month up to today. For example, on the 10th of a
	 * month that starts on Monday, 10/7 gives 1 full week, and the first Friday's offset is
	 * (6-2+7)%7=4, which is not below 10%7=3, so the result is 1.
	 */
	public int NumberOfFridaysThisMonth() {
		Date date = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		int todaysDate = cal.get(Calendar.DATE);

		cal.set(Calendar.DATE, 1);
		int firstDayOfMonth = cal.get(Calendar.DAY_OF_WEEK);

		Double weekQ = todaysDate / 7.0;

		// Takes the integer part of the quotient by cutting its text form at the decimal point.
		int weekQInt = Integer.parseInt(weekQ.toString().split("\\.")[0]);

		// The left side is the zero-based offset of the first Friday from day 1, so one more
		// Friday is counted when it falls within the leftover days.
		if ((Calendar.FRIDAY - firstDayOfMonth + 7) % 7 < todaysDate % 7)
			weekQInt += 1;

		return weekQInt;
	}

	/**
	 * Works like the monthly count, but across days of the year measured from January 1 of the
	 * current year.
	 */
	public int NumberOfFridaysThisYear() {
		Date date = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		int todaysDays = cal.get(Calendar.DAY_OF_YEAR);
		int currentYear = cal.get(Calendar.YEAR);

		cal = new GregorianCalendar();
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.YEAR, currentYear);

		int firstDayOfYear = cal.get(Calendar.DAY_OF_WEEK);

		Double weekQ = todaysDays / 7.0;

		int weekQInt = weekQ.intValue();

		if ((Calendar.FRIDAY - firstDayOfYear + 7) % 7 < todaysDays % 7)
			weekQInt += 1;

		return weekQInt;
	}

	public SalahAggregatorBean getSalahCount(int reportType, int typeId, int salahId, int currentSalah, String time) {
		SalahAggregatorBean bean = null;
		String sql = "select salah_id,count(*) from offered_salah where date(date) %1$s %2$s and type_id=%3$s and salah_id='"
				+ salahId + "' and salah_status=1 group by salah_id";

		String params[] = { "", "", "" };
		String formattedSQL = "";
		int passToday = 0;
		Date date;
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		
		date = new Date();
		
		// passToday adds today's slot to the total once the current prayer has reached salahId, or
		// when currentSalah is 0 and CalendarCalculator.isFajrNow reports true for time.
		if (currentSalah > 0) {
		if (currentSalah >= salahId)
			passToday = 1;
		} else if (currentSalah == 0) {
			if (CalendarCalculator.isFajrNow(time))
				passToday = 1;
		}
		int multiplier = 0;

		if (dayOfWeek == Calendar.FRIDAY && salahId==1)
			multiplier = salahMatrix[typeId][salahId];
		else
			multiplier = salahMatrix[typeId][salahId];



		SalahChartDBAdapter adb = new SalahChartDBAdapter(context);
		try {
			adb.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		adb.openDataBase();

		String minDate = adb.getMinDateOfRecording();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// If there is no recorded date, or it fails to parse, date stays as now, so the day
		// difference is 0.
		if (minDate != null) {

			try {
				date = df.parse(minDate);
			} catch (ParseException e) {
				e.printStackTrace();
				date = new Date();
			}
		} else {
			Date today = new Date();
			date = today;
		}

		 Date today = new Date();

		 // Integer division happens before the value becomes a double, so partial days are
		 // dropped, and 3 days 10 hours gives 3.
		 double diffInDays = (today.getTime() - date.getTime()) /
		 (60 * 60 * 24 * 1000L);

		int intDiffInDays = (int) diffInDays;

		// With typeId 2 this builds "date(date) <= date('now') and type_id=2".
		if (reportType == 5) {

			params[0] = "<=";
			params[1] = " date('now') ";
			params[2] = Integer.toString(typeId);
			formattedSQL = String.format(sql, params);


		}


		long result = intDiffInDays;
		result += passToday;

		bean = new SalahAggregatorBean();

		Cursor cur = adb.getQueryResults(formattedSQL);

		// The grouping by a single salah_id yields at most one row, whose count becomes offered.
		if (cur.getCount() > 0) {
			if (cur.moveToFirst()) {
				do {

					int salah = cur.getInt(0);
					int offered = cur.getInt(1);

					long total = result;

					bean.setOffered(offered);
					bean.setTotal((int) total);
					bean.setSalahName(context.getResources().getString(
							SalahChart.salahNames[salah]));
					bean.setSalahType(context.getResources().getString(
							SalahChart.salahType[typeId]));

					bean.setTotalsAndRatings();
				} while (cur.moveToNext());

				cur.close();
			}
		}else
			{
			bean.setOffered(0);
			bean.setTotal((int) result);
			bean.setSalahName(context.getResources().getString(
					SalahChart.salahNames[salahId]));
			bean.setSalahType(context.getResources().getString(
					SalahChart.salahType[typeId]));

			bean.setTotalsAndRatings();
			cur.close();
			}
		adb.close();

		bean.setSalahName(context.getResources().getString(
				SalahChart.salahNames[salahId]));
		bean.setSalahType(context.getResources().getString(
				SalahChart.salahType[typeId]));

		return bean;
	}
}
