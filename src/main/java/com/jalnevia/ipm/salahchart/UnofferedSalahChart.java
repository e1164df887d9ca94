/*
 * Shows a table of recent days that still have an unoffered salah and lets the user toggle each
 * salah's status, saving every toggle straight to the database. createScreen opens a
 * SalahChartDBAdapter, asks getReportBean for up to seven such days and closes the adapter. It
 * then builds one header row plus one row of five SalahButtonBean cells per day, each carrying the
 * fields createSalahRecord needs. myCheckListener cycles a cell's status, recolours it and opens a
 * fresh adapter to write the row, replacing the shared mDbHelper field on each click.
 */
package com.jalnevia.ipm.salahchart;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalnevia.ipm.R;
import com.jalnevia.ipm.utils.CalendarCalculator;

import java.util.ArrayList;

public class UnofferedSalahChart extends Activity {

	/**
	 * Six name resources, but only the first five appear in the header.
	 */
	public static int[] salahNames = { R.string.fajr, R.string.zuhr,
			R.string.asr, R.string.magrib, R.string.isha, R.string.juma };

	/**
	 * Fard rakat counts indexed by salah id 0 to 4, shown as cell labels and saved as RAKAT.
	 */
	public static int[] salahFard = { 2, 4, 4, 3, 4 };

	private Context _self;

	SalahChartDBAdapter mDbHelper = null;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unoffered_salah_chart);

		_self = this;
		createScreen();
	}

	/**
	 * To change status of button, i.e. to set green or red colors
	 * @param bean
	 */
	public void changeStates(SalahButtonBean bean) {
		// Status 1 shows green; 0, 2 and any other value show red.
		if (bean.getStatus() == 1) {
			bean.setBackgroundResource(R.drawable.green);
		} else {
			bean.setBackgroundResource(R.drawable.red);
		}
	}

	/**
	 * It renders the activity's UI
	 */
	public void createScreen() {

		// find the TableLayout defined in our XML layout
		TableLayout tableLayout = (TableLayout) findViewById(R.id.myMainTableLayout);

		// create a new TableRow
		TableRow trNames = new TableRow(this);
		// set the LayoutParams
		trNames.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		// create a TextView

		TextView emptyName = new TextView(this);
		emptyName.setText("");
		trNames.addView(emptyName);

		mDbHelper = new SalahChartDBAdapter(_self);

		// If opening throws something other than SQLException, a new adapter is built, closed and
		// built again, then opening is retried once outside any catch, so a second failure
		// propagates.
		try {
			mDbHelper.openWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			mDbHelper = new SalahChartDBAdapter(_self);

			mDbHelper.close();
			mDbHelper = new SalahChartDBAdapter(_self);
			mDbHelper.openWritableDatabase();
		}

		// The adapter is closed right after the report is read; each click opens its own adapter
		// later.
		ArrayList<OfferedSalahReportBean> beanList = mDbHelper.getReportBean(7);
		mDbHelper.close();

		// With no pending days the header row gets one message cell instead of the salah names,
		// and the row loop below adds nothing.
		if (beanList.size() > 0) {
			for (int j = 0; j < salahNames.length - 1; j++) {
				TextView salahName = new TextView(this);
				salahName.setTextColor(Color.WHITE);

				String name = getResources().getString(salahNames[j]);
				salahName.setGravity(Gravity.CENTER_HORIZONTAL);
				salahName.setText(name);
				trNames.addView(salahName);
			}
			// add the TableRow to the TableLayout
			tableLayout.addView(trNames);
		} else {
			TextView info = new TextView(this);

			info.setText(R.string.no_pending_salah);
			info.setBackgroundColor(Color.parseColor("#80000000"));
			info.setTextColor(Color.parseColor("#000000"));
			trNames.addView(info);
			// add the TableRow to the TableLayout
			tableLayout.addView(trNames);
		}

		for (int k = 0; k < beanList.size(); k++) {

			OfferedSalahReportBean bean = beanList.get(k);

			TableRow salahRow = new TableRow(this);

			TextView txtDate = new TextView(this);

			SalahButtonBean fajrSalah = new SalahButtonBean(this);
			SalahButtonBean zuhrSalah = new SalahButtonBean(this);
			SalahButtonBean asrSalah = new SalahButtonBean(this);
			SalahButtonBean magribSalah = new SalahButtonBean(this);
			SalahButtonBean ishaSalah = new SalahButtonBean(this);

			txtDate.setText(bean.getDate());
			txtDate.setBackgroundColor(Color.parseColor("#80000000"));

			fajrSalah.setDate(bean.getDate());
			zuhrSalah.setDate(bean.getDate());
			asrSalah.setDate(bean.getDate());
			magribSalah.setDate(bean.getDate());
			ishaSalah.setDate(bean.getDate());

			// Type 2 is the type getSalahStatusForThisDay queries, so a saved toggle is what the
			// report reads back.
			fajrSalah.setTypeId(2);
			zuhrSalah.setTypeId(2);
			asrSalah.setTypeId(2);
			magribSalah.setTypeId(2);
			ishaSalah.setTypeId(2);

			int isFriday = CalendarCalculator.isFriday(bean.getDate()) ? 1 : 0;
			fajrSalah.setThisIsFriday(isFriday);
			zuhrSalah.setThisIsFriday(isFriday);
			asrSalah.setThisIsFriday(isFriday);
			magribSalah.setThisIsFriday(isFriday);
			ishaSalah.setThisIsFriday(isFriday);

			fajrSalah.setActualTime("0:00");
			zuhrSalah.setActualTime("0:00");
			asrSalah.setActualTime("0:00");
			magribSalah.setActualTime("0:00");
			ishaSalah.setActualTime("0:00");

			fajrSalah.setDifference(0);
			zuhrSalah.setDifference(0);
			asrSalah.setDifference(0);
			magribSalah.setDifference(0);
			ishaSalah.setDifference(0);

			fajrSalah.setPosition(2);
			zuhrSalah.setPosition(2);
			asrSalah.setPosition(2);
			magribSalah.setPosition(2);
			ishaSalah.setPosition(2);

			fajrSalah.setSalahId(0);
			zuhrSalah.setSalahId(1);
			asrSalah.setSalahId(2);
			magribSalah.setSalahId(3);
			ishaSalah.setSalahId(4);

			fajrSalah.setRakat(salahFard[0]);

			// On a Friday Zuhr gets 2 rakat instead of salahFard[1], and its label below reads
			// getRakat so it shows the same value.
			if (CalendarCalculator.isFriday(bean.getDate())) {
				zuhrSalah.setRakat(2);
			} else {
				zuhrSalah.setRakat(salahFard[1]);
			}

			asrSalah.setRakat(salahFard[2]);
			magribSalah.setRakat(salahFard[3]);
			ishaSalah.setRakat(salahFard[4]);

			fajrSalah.setHijriDate("");
			zuhrSalah.setHijriDate("");
			asrSalah.setHijriDate("");
			magribSalah.setHijriDate("");
			ishaSalah.setHijriDate("");

			fajrSalah.setOfferTime("");
			zuhrSalah.setOfferTime("");
			asrSalah.setOfferTime("");
			magribSalah.setOfferTime("");
			ishaSalah.setOfferTime("");

			// Cells start at 1 for salah the report found offered and 0 for missing ones, which
			// changeStates turns into green and red.
			fajrSalah.setStatus(bean.isFajr() ? 1 : 0);
			zuhrSalah.setStatus(bean.isZuhr() ? 1 : 0);
			asrSalah.setStatus(bean.isAsr() ? 1 : 0);
			magribSalah.setStatus(bean.isMagrib() ? 1 : 0);
			ishaSalah.setStatus(bean.isIsha() ? 1 : 0);

			fajrSalah.setOnClickListener(myCheckListener);
			zuhrSalah.setOnClickListener(myCheckListener);
			asrSalah.setOnClickListener(myCheckListener);
			magribSalah.setOnClickListener(myCheckListener);
			ishaSalah.setOnClickListener(myCheckListener);

			changeStates(fajrSalah);
			changeStates(zuhrSalah);
			changeStates(asrSalah);
			changeStates(magribSalah);
			changeStates(ishaSalah);

			fajrSalah.setText(Integer.toString(salahFard[0]));
			zuhrSalah.setText(Integer.toString(zuhrSalah.getRakat()));
			asrSalah.setText(Integer.toString(salahFard[2]));
			magribSalah.setText(Integer.toString(salahFard[3]));
			ishaSalah.setText(Integer.toString(salahFard[4]));

			salahRow.addView(txtDate);
			salahRow.addView(fajrSalah);
			salahRow.addView(zuhrSalah);
			salahRow.addView(asrSalah);
			salahRow.addView(magribSalah);
			salahRow.addView(ishaSalah);

			// add the TableRow to the TableLayout
			tableLayout.addView(salahRow);
		}

	}

	/**
	 * The OnClickListener to handle the events when a salah btn is clicked
	 */
	private View.OnClickListener myCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			SalahButtonBean cb = (SalahButtonBean) v;

			int status = cb.getStatus();
			
			
			// Cycles 0 to 1, 1 to 2 and 2 back to 1, so 0 is only a starting state: the first
			// click on a missing salah marks it offered (green), the next marks it 2 (red).
			if (++status > 2) {
				status = 1;
			}
			cb.setStatus(status);
			
			switch(status){
			case 0:
				cb.setBackgroundResource(R.drawable.red);
				break;
			case 1:
				cb.setBackgroundResource(R.drawable.green);
				break;
			case 2:
				cb.setBackgroundResource(R.drawable.red);
				break;
				default:
					cb.setBackgroundResource(R.drawable.red);
			
			}
		
			/** SQLite DB handle */
			mDbHelper = new SalahChartDBAdapter(_self);

			try {
				mDbHelper.openWritableDatabase();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				mDbHelper = new SalahChartDBAdapter(_self);

				mDbHelper.close();
				mDbHelper = new SalahChartDBAdapter(_self);
				mDbHelper.openWritableDatabase();
			}

			// Writes the new status with the cell's stored fields; createSalahRecord updates the
			// existing row for this date, salah id and type 2, or inserts one if none exists.
			mDbHelper.createSalahRecord(cb.getDate(),
					cb.getSalahId(), cb.getTypeId(), cb.getPosition(),
					cb.getActualTime(), cb.getOfferTime(), status,
					cb.getDifference(), cb.getHijriDate(), cb.getRakat(),
					cb.getThisIsFriday());

			mDbHelper.close();


		}
	};
}
