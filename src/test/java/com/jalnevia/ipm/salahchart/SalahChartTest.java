/*
 * Drives the salah chart, the history of unoffered salah and the home statistics under
 * Robolectric. Each test checks both what the screens show and what SalahChartDBAdapter stores.
 * Tests open screens from the home activity through the Phone helpers and read buttons by their
 * position in the chart's TableLayout. Colours are compared by the drawable resource each
 * background was created from. Rows written by record or by a click are what later screens and
 * adapter queries read back, and the clock is fixed before each test and reset after it.
 */
package com.jalnevia.ipm.salahchart;

import static com.jalnevia.ipm.Phone.context;
import static com.jalnevia.ipm.Phone.home;
import static com.jalnevia.ipm.Phone.started;
import static com.jalnevia.ipm.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalnevia.ipm.IslamicPrayerManagerHome;
import com.jalnevia.ipm.Phone;
import com.jalnevia.ipm.R;
import com.jalnevia.ipm.utils.CalendarCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SalahChartTest {
	/**
	 * FAJR, ZUHR and ASR are salah columns. FARD is a type row and is also passed as both type
	 * arguments when recording, and it shares the value 2 with ASR.
	 */
	static final int FAJR = 0, ZUHR = 1, ASR = 2, FARD = 2;

	@Before
	public void afterZuhrInMakkah() throws InterruptedException {
		// Makkah's zuhr is near 12:20 and its asr after 15:00 all year
		Phone.setClock("13:30");
	}

	@After
	public void resetClock() {
		Phone.resetClock();
	}

	/**
	 * Counts back from the calendar's current date and formats it with CalendarCalculator.getDate,
	 * the form every adapter query here takes as its date; daysAgo(0) is today.
	 */
	static String daysAgo(int days) {
		Calendar day = new GregorianCalendar();
		day.add(Calendar.DATE, -days);
		return CalendarCalculator.getDate(day.getTime());
	}

	/**
	 * Each call opens its own writable adapter, which the caller must close.
	 */
	static SalahChartDBAdapter database() {
		SalahChartDBAdapter db = new SalahChartDBAdapter(context());
		db.openWritableDatabase();
		return db;
	}

	/**
	 * Writes one fard record with the given status and closes the adapter straight away, so
	 * screens opened afterwards find it as an existing row.
	 */
	static void record(String date, int salahId, int status) {
		SalahChartDBAdapter db = database();
		db.createSalahRecord(date, salahId, FARD, FARD, "0:00", "", status, 0, "", 2, 0);
		db.close();
	}

	/** the salah chart's button of a row (salah type) and column (salah) */
	static SalahButtonBean chartButton(Activity chart, int type, int salah) {
		// Child 0 of the table and child 0 of each row are skipped, so type 0 is child 1 and salah
		// 0 is column child 1; the button sits two ViewGroups down inside its cell.
		TableRow row = (TableRow) ((TableLayout) chart.findViewById(R.id.myMainTableLayout)).getChildAt(1 + type);
		return (SalahButtonBean) ((ViewGroup) ((ViewGroup) row.getChildAt(1 + salah)).getChildAt(0)).getChildAt(0);
	}

	static int background(TextView button) {
		// Robolectric's shadow reports the drawable resource id the background was loaded from, so
		// colours compare as R.drawable ids.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void chartRecordsTodaysSalah() {
		ActivityController<IslamicPrayerManagerHome> controller = home();
		Activity home = controller.get();
		Phone.click(home, R.id.btnSalahChart);
		Activity chart = started(home, SalahChart.class).get();
		TableLayout table = (TableLayout) chart.findViewById(R.id.myMainTableLayout);
		// Because of chartButton's 1 + type offset, the first child is not a type row; seven type
		// rows follow it.
		assertEquals(1 + 7, table.getChildCount());
		assertEquals("2", chartButton(chart, FARD, FAJR).getText().toString());
		assertEquals("4", chartButton(chart, FARD, ASR).getText().toString());
		assertTrue(chartButton(chart, FARD, FAJR).isEnabled());
		assertTrue(chartButton(chart, 1, ZUHR).isEnabled());
		// With the clock at 13:30, the fard asr button stays disabled while fard fajr and the type
		// 1 zuhr are enabled.
		assertFalse(chartButton(chart, FARD, ASR).isEnabled());

		SalahButtonBean fajr = chartButton(chart, FARD, FAJR);
		// The first click stores status 1 for fajr and paints it green; the test reads cursor
		// column 2 as the salah id and column 5 as that status.
		fajr.performClick();
		assertEquals(R.drawable.green, background(fajr));
		SalahChartDBAdapter db = database();
		Cursor today = db.fetchAllForThisDate(daysAgo(0));
		assertTrue(today.moveToFirst());
		assertEquals(FAJR, today.getInt(2));
		assertEquals(1, today.getInt(5));
		today.close();
		db.close();

		// A second click on the same button turns it orange.
		fajr.performClick();
		assertEquals(R.drawable.orange, background(fajr));
		// Home is paused and resumed and a new SalahChart is opened, so the orange must come back
		// from stored data rather than from the old activity's views.
		controller.pause().resume();
		Phone.click(home, R.id.btnSalahChart);
		assertEquals(R.drawable.orange, background(chartButton(started(home, SalahChart.class).get(), FARD, FAJR)));
	}

	@Test
	public void historyListsTheDaysWithUnofferedSalah() {
		Activity home = home().get();
		Phone.click(home, R.id.btnHistory);
		Activity history = started(home, UnofferedSalahChart.class).get();
		TableLayout table = (TableLayout) history.findViewById(R.id.myMainTableLayout);
		// With no records, the table holds a single row whose second child carries the
		// no_pending_salah text.
		assertEquals(1, table.getChildCount());
		assertEquals(history.getString(R.string.no_pending_salah),
				((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString());

		record(daysAgo(3), FAJR, 1);
		Phone.click(home, R.id.btnHistory);
		history = started(home, UnofferedSalahChart.class).get();
		table = (TableLayout) history.findViewById(R.id.myMainTableLayout);
		// Recording three days back makes the history list one row per day from yesterday back to
		// that day, after the first child. Row k is daysAgo(k), so row 3 is the recorded day and
		// today is not listed.
		assertEquals(1 + 3, table.getChildCount());
		TableRow firstRecorded = (TableRow) table.getChildAt(3);
		assertEquals(daysAgo(3), ((TextView) firstRecorded.getChildAt(0)).getText().toString());
		// Fajr was recorded with status 1 and shows green; zuhr has no row and shows red.
		assertEquals(R.drawable.green, background((TextView) firstRecorded.getChildAt(1 + FAJR)));
		assertEquals(R.drawable.red, background((TextView) firstRecorded.getChildAt(1 + ZUHR)));

		// Clicking a red cell turns it green and stores status 1, read back through
		// getSalahStatusForThisDay indexed by salah.
		firstRecorded.getChildAt(1 + ZUHR).performClick();
		assertEquals(R.drawable.green, background((TextView) firstRecorded.getChildAt(1 + ZUHR)));
		SalahChartDBAdapter db = database();
		assertEquals(1, db.getSalahStatusForThisDay(daysAgo(3))[ZUHR]);
		db.close();
	}

	@Test
	public void historyShowsFridaysZuhrWithItsTwoRakats() {
		// Recording seven days back makes the history cover a full week, so it must contain a
		// Friday.
		record(daysAgo(7), FAJR, 1);
		Activity home = home().get();
		Phone.click(home, R.id.btnHistory);
		TableLayout table = (TableLayout) started(home, UnofferedSalahChart.class).get().findViewById(R.id.myMainTableLayout);
		int friday = 1;
		// Searches from yesterday for the nearest Friday; because row k is daysAgo(k), the count
		// found is also its row index. Example: if three days ago was Friday, friday ends at 3.
		while (!CalendarCalculator.isFriday(daysAgo(friday))) {
			friday++;
		}
		TextView zuhr = (TextView) ((TableRow) table.getChildAt(friday)).getChildAt(1 + ZUHR);
		assertEquals("2", zuhr.getText().toString());
		zuhr.performClick();
		SalahChartDBAdapter db = database();
		// The click writes a zuhr fard row for that Friday, and its columns 10 and 11 are read
		// back as 2 and 1.
		Cursor day = db.fetchAllCursorForThisDate(daysAgo(friday), ZUHR, FARD);
		assertTrue(day.moveToFirst());
		assertEquals(2, day.getInt(10));
		assertEquals(1, day.getInt(11));
		day.close();
		db.close();
	}

	@Test
	public void homeStatsCountTheRecordedFard() {
		ActivityController<IslamicPrayerManagerHome> controller = home();
		IslamicPrayerManagerHome home = controller.get();
		// Before any record, home shows 0 offered out of a total of 1 and the poor verdict.
		assertEquals("0", text(home, R.id.txt_offered_0));
		assertEquals("1", text(home, R.id.txt_total_0));
		assertEquals(home.getString(R.string.verdict_poor), text(home, R.id.txt_verdict_0));

		Phone.click(home, R.id.btnSalahChart);
		ActivityController<SalahChart> chart = started(home, SalahChart.class);
		// Home is paused while the chart is used and resumed only after the chart is destroyed;
		// the assertions then expect the counters to include the new fajr record.
		controller.pause();
		chartButton(chart.get(), FARD, FAJR).performClick();
		chart.pause().stop().destroy();
		controller.resume();
		assertEquals("1", text(home, R.id.txt_offered_0));
		assertEquals("1", text(home, R.id.txt_total_0));
		assertEquals("100.0%", text(home, R.id.txt_percent_0));
		assertEquals(home.getString(R.string.verdict_excellent), text(home, R.id.txt_verdict_0));
		// Counter row 1 stays at 0, so the fajr record counts only in row 0.
		assertEquals("0", text(home, R.id.txt_offered_1));
	}

	@Test
	public void ratingsFollowTheOfferedShare() {
		// Each triple is offered, total and expected rating. Exact fifths rate their own count (3
		// of 5 gives 3), 21 of 100 already rates 2, 81 of 100 rates 5, and 0 of 0 rates 0.
		int[][] offeredTotalRating = { { 0, 0, 0 }, { 1, 5, 1 }, { 2, 5, 2 }, { 3, 5, 3 }, { 4, 5, 4 }, { 5, 5, 5 },
				{ 21, 100, 2 }, { 81, 100, 5 } };
		for (int[] c : offeredTotalRating) {
			SalahAggregatorBean bean = new SalahAggregatorBean();
			bean.setOffered(c[0]);
			bean.setTotal(c[1]);
			// setTotalsAndRatings computes the rating from the two values set just before it.
			bean.setTotalsAndRatings();
			assertEquals(c[0] + " of " + c[1], c[2], bean.getRatings());
		}
	}

	@Test
	public void reportSkipsOfferedDaysAndStopsAtTheFirstRecording() {
		// Recording all five salah for yesterday makes that day fully offered.
		for (int salah = 0; salah < 5; salah++) {
			record(daysAgo(1), salah, 1);
		}
		record(daysAgo(3), FAJR, 1);
		SalahChartDBAdapter db = database();
		// Asked for 7 days, the report holds two. Yesterday is skipped as fully offered, two days
		// ago has nothing offered and three days ago has only fajr. Nothing older than the
		// earliest recording appears, and today is not listed.
		ArrayList<OfferedSalahReportBean> report = db.getReportBean(7);
		db.close();
		assertEquals(2, report.size());
		assertEquals(daysAgo(2), report.get(0).getDate());
		assertFalse(report.get(0).isFajr());
		assertEquals(daysAgo(3), report.get(1).getDate());
		assertTrue(report.get(1).isFajr());
		assertFalse(report.get(1).isZuhr());
	}

	@Test
	public void recordingAnOfferedSalahAgainUpdatesIt() {
		SalahChartDBAdapter db = database();
		// The first call inserts and returns a positive value. Later calls for the same date,
		// salah and type return 0 and add no row, so one row remains, with status 1.
		assertTrue(db.createSalahRecord(daysAgo(0), ZUHR, FARD, FARD, "", "", 1, 0, "", 4, 0) > 0);
		assertEquals(0, db.createSalahRecord(daysAgo(0), ZUHR, FARD, FARD, "", "", 2, 0, "", 4, 0));
		assertEquals(0, db.createSalahRecord(daysAgo(0), ZUHR, FARD, FARD, "", "", 1, 0, "", 4, 0));
		Cursor today = db.fetchAllForThisDate(daysAgo(0));
		assertEquals(1, today.getCount());
		today.moveToFirst();
		assertEquals(1, today.getInt(5));
		today.close();
		db.close();
	}
}
