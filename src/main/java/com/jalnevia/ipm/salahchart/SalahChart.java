/*
 * Builds a daily prayer grid: each row is a salah type from salahType, each column one of the five
 * daily salahs, and each cell shows the rakat count from salahMatrix. onCreate loads today's
 * stored statuses into the shared tempOfferedSalah matrix, then createScreen draws the grid from
 * that matrix. Tapping an enabled cell advances its status, repaints it and writes a record
 * through SalahChartDBAdapter, opening and closing the adapter on every tap. Which cells are
 * enabled depends on the current salah position, the fard row, and whether it is Fajr time now.
 */
package com.jalnevia.ipm.salahchart;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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

import java.util.Calendar;
import java.util.Date;

public class SalahChart extends Activity{
	
	/**
	 * Column index of the salah in progress, replaced in onCreate by CalendarCalculator; cells in
	 * later columns are disabled.
	 */
	public int currentSalah = 4;
	
	// Rakats per salah type (rows) and salah (columns); 0 means not required
	public static int[][] salahMatrix = {{0, 0,	4,	0,	4,	0},
		  		                         {2,	4,	0,	0,	0,	4},
		  		                         {2,	4,	4,	3,	4,	2},
		  		                         {0,	2,	0,	2,	2,	4}, // last value 4 is for friday
		  		                         {0,	0,	0,	2,	2,	2},
		  		                         {0,	0,	0,	0,	3,	0},
		  		                         {0,	2,	0,	0,	2,	2}};

private  String[] salahTimes = new String[] { "5:30", "5:45", "12:05", "15:40", "17:40", "17:40", "20:10" };

/**
 * Status per [type row][salah column], seven by five; 3 is the fallback for any cell that has no
 * stored record for the date.
 */
public  static int[][] tempOfferedSalah    = new int[][] {{3,	3,	3,	3,	3},
    																 						 {3,	3,	3,	3,	3}, 
																 						 {3,	3,	3,	3,	3},
																 						 {3,	3,	3,	3,	3},
																 						 {3,	3,	3,	3,	3},
																 						 {3, 3,	3,	3,	3},
																 						 {3, 3,	3,	3,	3}};
	
public  static int[] salahNames = new int[] {R.string.fajr, R.string.zuhr, R.string.asr, R.string.magrib, R.string.isha, R.string.juma};
/**
 * Seven row labels, in the same order as the rows of salahMatrix and tempOfferedSalah; index 2 is
 * the fard row that createScreen highlights.
 */
public  static int[] salahType = new int[]  {R.string.sunnah_second,
																  		R.string.sunnah_first,
																  		R.string.fard,
																  		R.string.sunnah_first,
																  		R.string.nafil,
																  		R.string.witr ,
																  		R.string.nafil };
private Context _self;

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

private String getSpaces(int spaces){
  String name = "";
  for (int k=0; k<spaces; k++){
    name += " ";
  }
  return name;
}

@Override
 protected void onDestroy() {
    super.onDestroy();
    if (mDbHelper != null) {
    	mDbHelper.close();
    }

}

private View.OnClickListener myCheckListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		
		// Only beans built in createScreen get this listener, so the cast holds for every view
		// that can call it.
		SalahButtonBean cb = (SalahButtonBean) v;
		
		int bgStatus = cb.getStatus();
		
		// Status steps and wraps within 1..2: a cell at 1 becomes 2, at 2 wraps back to 1, and an
		// unset 0 becomes 1.
		bgStatus++;
		
		if (bgStatus > 2) {
			bgStatus = 1;
		}
		
		cb.setStatus(bgStatus);
		
		switch (bgStatus) {
			case 1: cb.setBackgroundResource(R.drawable.green);			
				break;
	
			case 2: cb.setBackgroundResource(R.drawable.orange);
				break;
			
			case 3: cb.setBackgroundResource(R.drawable.red);
				break;

			default: cb.setBackgroundResource(R.drawable.orange);
				break;
		}

		// A fresh adapter per tap; if opening throws something other than SQLException, a new
		// adapter is closed and another is opened for the write.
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
		
		// Date and offer time come from the bean, so they are the values fixed when the screen was
		// built, not the moment of the tap.
		mDbHelper.createSalahRecord(cb.getDate(),
				                        cb.getSalahId(),
				                        cb.getTypeId(),
				                        cb.getPosition(),
				                        cb.getActualTime(),
				                        cb.getOfferTime(), 
				                        bgStatus, 
				                        cb.getDifference() ,
				                        cb.getHijriDate(),
				                        cb.getRakat(),
				                        cb.getThisIsFriday());	
		
		mDbHelper.close();
	}
};

SalahChartDBAdapter mDbHelper = null;

@Override
public void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);

	// The position must be known before createScreen, which uses it to choose enabled and
	// highlighted columns.
	currentSalah = CalendarCalculator.getCurrentSalahPositionForSalahChart(this);

	String[] tempSalahTimes = CalendarCalculator.getSalahTimesForToday(this);
	
	// Reorders today's times into chart column order, taking indices 0, 2, 3, 5 and 6; the sixth
	// entry repeats index 2 so Juma shares Zuhr's time.
	String [] salahTimes = new String[] { tempSalahTimes[0],
													tempSalahTimes[2],
													tempSalahTimes[3],
													tempSalahTimes[5],
													tempSalahTimes[6],
													tempSalahTimes[2] };
	
	mDbHelper = new SalahChartDBAdapter(this);

	setContentView(R.layout.salah_chart);  

	String date = getDate();

	// Refills the static tempOfferedSalah, which is passed to createScreen next; the returned
	// array is that same object.
	getSalahChartForThisDate(date);
	
	createScreen(salahTimes, tempOfferedSalah);
	
	// The click listener builds its adapter from _self, so this must be set before any tap writes
	// to the database.
	_self = this;
}

/**
 * Formats today as year-MM-dd with zero padding, so month 3 day 5 gives "-03-05"; this string is
 * the lookup key for stored records.
 */
private String getDate() {
	Date dt = new Date(); 

	Calendar cal = Calendar.getInstance();
	cal.setTime(dt);
	
	int iYear = cal.get(Calendar.YEAR);
	int iMonth = cal.get(Calendar.MONTH) + 1;
	int iDay = cal.get(Calendar.DAY_OF_MONTH);

	String sMonth = String.format("%02d", iMonth);
	String sDay = String.format("%02d", iDay);
	
	return iYear + "-" + sMonth + "-" + sDay;
}

private int[][] getSalahChartForThisDate(String date) {

	mDbHelper = new SalahChartDBAdapter(this);

	try {
		// Resets every cell to 3 before reading, so records from an earlier date never stay in the
		// static matrix.
		tempOfferedSalah = new int[][] {{3,	3,	3,	3,	3},
                 								{3,	3,	3,	3,	3}, 
           																	{3,	3,	3,	3,	3},
           																	{3,	3,	3,	3,	3},
           																	{3,	3,	3,	3,	3},
           																	{3, 3,	3,	3,	3},
           																	{3, 3,	3,	3,	3}}; 
	    
		mDbHelper.openWritableDatabase();
	} catch (SQLException e) {
		e.printStackTrace();
	} catch (Exception e) {
		mDbHelper = new SalahChartDBAdapter(this);
		mDbHelper.close();

		mDbHelper = new SalahChartDBAdapter(this);
		mDbHelper.openWritableDatabase();
	}
	
	Cursor cur = mDbHelper.fetchAllForThisDate(date);

	if (cur.moveToFirst()) {
		do {
			// Cursor columns 2, 3 and 5 carry the salah column, type row and status, used directly
			// as matrix indices.
			int salahId = cur.getInt(2);
			int typeId = cur.getInt(3);
    	int statusId = cur.getInt(5);
			
			tempOfferedSalah[typeId][salahId] = statusId; 
    
		} while (cur.moveToNext());
	} 

	// make sure to close the cursor
	cur.close();
	
	mDbHelper.close();
	
	return tempOfferedSalah;
}

public void createScreen(String[] salahTimes, int[][] offeredSalah) {
	TableLayout tl = (TableLayout) findViewById(R.id.myMainTableLayout);
  
  TableRow trNames = new TableRow(this);
  trNames.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
   
  TextView emptyName = new TextView(this);
  emptyName.setText(" ");
  emptyName.setBackgroundColor(Color.parseColor("#80000000"));
  trNames.addView(emptyName);

  String name = "";
  
  // Stops one short of the end, so the Juma name gets no header; an empty corner cell sits above
  // the type labels.
  for (int j=0; j<this.salahNames.length-1; j++) {
    TextView salahName = new TextView(this);                    
    salahName.setTextColor(Color.WHITE);

    name = getResources().getString(salahNames[j]);
    
    salahName.setGravity(Gravity.CENTER_HORIZONTAL);
    salahName.setText(name);
    salahName.setBackgroundColor(Color.parseColor("#80000000"));

    trNames.addView(salahName);
  }
  
  tl.addView(trNames);
  
  Date dt = new Date(); 
	Calendar cal = Calendar.getInstance();
	cal.setTime(dt);
	boolean thisIsFriday = false;

	// The day of week is read once here and applies to every cell of this drawing.
	if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
		thisIsFriday = true;
	}

  for (int j=0; j<this.salahType.length; j++) {             
    
    TableRow tr = new TableRow(this);
    tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
    TextView salahTypeView = new TextView(this);
    salahTypeView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT));  
    salahTypeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    salahTypeView.setText(getResources().getString(this.salahType[j]));     
    
    salahTypeView.setBackgroundColor(Color.parseColor("#80000000"));
    salahTypeView.setTextColor(Color.WHITE);
    
    // The fard row gets a green background across the whole row.
    if (j == 2) {
    	tr.setBackgroundColor(Color.parseColor("#0c7422"));      
    	salahTypeView.setTextColor(Color.WHITE);
    }
    
    tr.addView(salahTypeView);

    for (int i=0; i<salahNames.length-1; i++) { // the last name (juma) has no column of its own
      int rakat = salahMatrix[j][i]; 
			int isSalahOffered = offeredSalah[j][i]; 

			// on friday the zuhr column shows the juma rakats
			if (i == 1 && thisIsFriday) {
				rakat = salahMatrix[j][5];
			}

			SalahButtonBean bean = new SalahButtonBean(this);

			TableLayout vw = new TableLayout(this);

			// Cells with rakats start disabled; the current column enables them, and the fard row
			// is also enabled for every earlier column. With currentSalah 2, fard cells in columns
			// 0 to 2 are enabled, while other rows enable only column 2.
			if (rakat > 0) {  
				bean.setOnClickListener(myCheckListener);
				bean.setEnabled(false);
				vw.setBackgroundColor(Color.parseColor("#80000000"));

				// current salah -- green background
				if (i == this.currentSalah) {
					bean.setEnabled(true);
					vw.setBackgroundColor(Color.parseColor("#0c7422"));
				}

				// future salah -- disabled and no bg colour
				if (i <= this.currentSalah) {
					if(j == 2) {
						bean.setEnabled(true);
						vw.setBackgroundColor(Color.parseColor("#0c7422"));
					}
				} else {
					bean.setEnabled(false);
					vw.setBackgroundColor(Color.parseColor("#80000000"));
					bean.setBackgroundDrawable(null);
				}

				// fajr is disabled outside fajr time
				if ((i == 0) && !CalendarCalculator.isFajrNow(salahTimes[0])) {
					bean.setEnabled(false);			
					bean.setBackgroundDrawable(null);
				}

				// status 0 gray, 1 green, 2 orange, 3 red
				if (isSalahOffered == 0) {
					bean.setBackgroundResource(R.drawable.gray);
				} else if (isSalahOffered == 1) {
					bean.setBackgroundResource(R.drawable.green);
				} else if (isSalahOffered == 2) {
					bean.setBackgroundResource(R.drawable.orange);
				} else if (isSalahOffered == 3) {
					bean.setBackgroundResource(R.drawable.red);
				}

				bean.setTextSize(10);
				bean.setTextColor(Color.WHITE);
				bean.setText(Integer.toString(rakat));				
			} else {
				// not required			
				if (i == this.currentSalah) {	
					// Need to paint green button similar to current salah
					vw.setBackgroundColor(Color.parseColor("#0c7422"));
					bean.setTextSize(10);
					bean.setTextColor(Color.WHITE);
					bean.setText(" ");
					bean.setBackgroundDrawable(null);
					bean.setBackgroundColor(Color.parseColor("#0c7422"));
				} else {
					bean.setBackgroundDrawable(null);
				}
				
			}

			// Each bean keeps everything the listener needs to write its record; position is set
			// to the same value as the type row.
			bean.setRakat(rakat);
			
			bean.setSalahId(i);
			bean.setTypeId(j);
			bean.setPosition(j);
			bean.setThisIsFriday(thisIsFriday ? 1 : 0);
			// Only indices 0 to 4 are read here, so the repeated Zuhr time at index 5 is never
			// used.
			bean.setActualTime(salahTimes[i]);
			
			int iYear = cal.get(Calendar.YEAR);
			int iMonth = cal.get(Calendar.MONTH)+1;
			int iDay = cal.get(Calendar.DAY_OF_MONTH);

			int iHour = cal.get(Calendar.HOUR_OF_DAY);
			int iMin = cal.get(Calendar.MINUTE);

			String sMonth = String.format("%02d", iMonth);
			String sDay = String.format("%02d", iDay);
			String sHour = String.format("%02d", iHour);
			String sMin = String.format("%02d", iMin);

			bean.setDate(iYear+"-"+sMonth+"-"+sDay);  
			bean.setOfferTime(sHour+":"+sMin);
			
			bean.setDifference(0);
    
			// Cells with no rakats add only the empty container, which stays green when it falls
			// in the current column.
			if (rakat  > 0) {
				TableRow tableRow = new TableRow(this);
				tableRow.addView(bean);
				vw.addView(tableRow);
			}
      
      tr.addView(vw);                       
    }
    
    tl.addView(tr);
  }
}

}
