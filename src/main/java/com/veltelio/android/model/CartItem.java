/*
 * The setters take the names of the table's columns while the fields carry the names the screens
 * read, and only a few fields have getters.
 */
package com.veltelio.android.model;

/**
 * One row of the cart (table user_cart). price is the row's business money and quantity its
 * item count, under the names the cart screen reads.
 */
public class CartItem {
	public String pressCode;
	public String pressName;
	/**
	 * Spelt publisherName here, while the table's column is publiserName.
	 */
	public String publisherName;
	public String price;
	public String webPrefMoney;
	public String pressIntro;
	public String year;
	public String validYears;
	/**
	 * setItemCount and getItemCount both reach this field. Changing the count in the cart writes
	 * it here after the table has been updated.
	 */
	public int quantity;
	public int issueCount;
	public String startDate;
	public String endDate;
	public String uid;
	public String imageUrl;

	public void setPressCode(String pressCode) { this.pressCode = pressCode; }
	public void setPressName(String pressName) { this.pressName = pressName; }
	public void setPublisherName(String publisherName) { this.publisherName = publisherName; }
	/**
	 * The business money is kept in price, the field the cart row displays.
	 */
	public void setBusinessMoney(String businessMoney) { this.price = businessMoney; }
	public void setWebPrefMoney(String webPrefMoney) { this.webPrefMoney = webPrefMoney; }
	public void setPressIntro(String pressIntro) { this.pressIntro = pressIntro; }
	public void setYear(String year) { this.year = year; }
	public void setValidYears(String validYears) { this.validYears = validYears; }
	/**
	 * Takes an int, though the table stores itemCount as TEXT, so a reader must parse the column
	 * first.
	 */
	public void setItemCount(int itemCount) { this.quantity = itemCount; }
	public void setIssueCount(int issueCount) { this.issueCount = issueCount; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public void setUid(String uid) { this.uid = uid; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

	public String getPressCode() { return pressCode; }
	public String getYear() { return year; }
	public String getValidYears() { return validYears; }
	public int getItemCount() { return quantity; }
	public String getStartDate() { return startDate; }
	public String getEndDate() { return endDate; }
}
