/*
 * Holds one day's report row: a date string, a numeric salah type, and one flag for each of the
 * five daily prayers. Callers fill it through setters and read it back through getters, and the
 * class keeps no other state.
 */
package com.jalnevia.ipm.salahchart;

public class OfferedSalahReportBean {
	private String date;
	/**
	 * Stored only as a raw number here; the bean does not check its range.
	 */
	private int salahType;
	/**
	 * Each of these flags starts false until its setter is called.
	 */
	private boolean fajr;
	private boolean zuhr;
	private boolean asr;
	private boolean magrib;
	private boolean isha;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getSalahType() {
		return salahType;
	}
	public void setSalahType(int salahType) {
		this.salahType = salahType;
	}
	public boolean isFajr() {
		return fajr;
	}
	public void setFajr(boolean fajr) {
		this.fajr = fajr;
	}
	public boolean isZuhr() {
		return zuhr;
	}
	public void setZuhr(boolean zuhr) {
		this.zuhr = zuhr;
	}
	public boolean isAsr() {
		return asr;
	}
	public void setAsr(boolean asr) {
		this.asr = asr;
	}
	public boolean isMagrib() {
		return magrib;
	}
	public void setMagrib(boolean magrib) {
		this.magrib = magrib;
	}
	public boolean isIsha() {
		return isha;
	}
	public void setIsha(boolean isha) {
		this.isha = isha;
	}
}
