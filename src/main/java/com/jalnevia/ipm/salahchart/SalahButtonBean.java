/*
 * A button that also carries one salah record's fields, so a chart click handler can read the
 * record straight from the clicked view. Each field is a plain property with a getter and setter.
 * None of them changes the button's text or look, so callers update the display themselves.
 */
package com.jalnevia.ipm.salahchart;

import android.content.Context;
import android.widget.Button;

/**
 * A salah's button in the charts, with the record it stands for.
 */
public class SalahButtonBean extends Button {
	private int status;
	private String date;
	private int salahId;
	private int typeId;
	private int position;
	/**
	 * Both times are stored as the strings given. Nothing here parses or compares them, and
	 * difference is set on its own rather than derived from them.
	 */
	private String actualTime;
	private String offerTime;
	private int difference;
	private String hijriDate;
	private int rakat;
	private int thisIsFriday;

	/**
	 * This is the only constructor, so the button is built in code rather than inflated from XML.
	 */
	public SalahButtonBean(Context context) {
		super(context);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSalahId() {
		return salahId;
	}

	public void setSalahId(int salahId) {
		this.salahId = salahId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getActualTime() {
		return actualTime;
	}

	public void setActualTime(String actualTime) {
		this.actualTime = actualTime;
	}

	public String getOfferTime() {
		return offerTime;
	}

	public void setOfferTime(String offerTime) {
		this.offerTime = offerTime;
	}

	public int getDifference() {
		return difference;
	}

	public void setDifference(int difference) {
		this.difference = difference;
	}

	public String getHijriDate() {
		return hijriDate;
	}

	public void setHijriDate(String hijriDate) {
		this.hijriDate = hijriDate;
	}

	public int getRakat() {
		return rakat;
	}

	public void setRakat(int rakat) {
		this.rakat = rakat;
	}

	public int getThisIsFriday() {
		return thisIsFriday;
	}

	public void setThisIsFriday(int thisIsFriday) {
		this.thisIsFriday = thisIsFriday;
	}
}
