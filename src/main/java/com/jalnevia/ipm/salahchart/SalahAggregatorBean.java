/*
 * Holds one prayer's summary, with offered count, expected total, percentage and a 1-to-5 rating.
 * The caller sets offered and total, then calls setTotalsAndRatings to derive the other two.
 */
package com.jalnevia.ipm.salahchart;

public class SalahAggregatorBean {
	private String salahName;
	private String salahType;
	private int total;
	private int offered;
	private double percentage;
	private int ratings;

	/**
	 * For example, 7 offered out of 10 gives 70.0 and a rating of 4, and exactly 80 also rates 4.
	 * If offered exceeds total, the percentage passes 100, no branch matches, and ratings keeps
	 * its earlier value.
	 */
	public void setTotalsAndRatings() {
		// total can be zero, e.g. on the first day of recording
		if (total <= 0) {
			percentage = 0;
			ratings = 0;
			return;
		}

		percentage = (offered * 100.0) / total;

		if (percentage > 80 && percentage <= 100)
			ratings = 5;
		else if (percentage > 60 && percentage <= 80)
			ratings = 4;
		else if (percentage > 40 && percentage <= 60)
			ratings = 3;
		else if (percentage > 20 && percentage <= 40)
			ratings = 2;
		else if (percentage <= 20)
			ratings = 1;
	}

	public String getSalahName() {
		return salahName;
	}

	public void setSalahName(String salahName) {
		this.salahName = salahName;
	}

	public String getSalahType() {
		return salahType;
	}

	public void setSalahType(String salahType) {
		this.salahType = salahType;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getOffered() {
		return offered;
	}

	public void setOffered(int offered) {
		this.offered = offered;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public int getRatings() {
		return ratings;
	}

	public void setRatings(int ratings) {
		this.ratings = ratings;
	}

}
