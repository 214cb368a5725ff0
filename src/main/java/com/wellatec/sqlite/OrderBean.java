/*
 * Plain holder of one cart row, with all twelve values kept as strings to match the TEXT columns
 * of orderdata; every field has a setter, while only id, product name, quantity and unit price can
 * be read back.
 */
package com.wellatec.sqlite;

/** One cart line as the cart screen holds it. */
public class OrderBean {

	/**
	 * Quantity and the prices are strings, so any arithmetic needs parsing by the caller; a field
	 * never set stays null.
	 */
	private String id, orderNumber, storeNumber, storeName, productNumber, productName, quantity, unitprice,
			pprice, price, pnote, disc;

	public String getId() { return id; }
	public String getProductName() { return productName; }
	public String getQuantity() { return quantity; }
	public String getUnitprice() { return unitprice; }

	public void setId(String id) { this.id = id; }
	public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
	public void setStoreNumber(String storeNumber) { this.storeNumber = storeNumber; }
	public void setStoreName(String storeName) { this.storeName = storeName; }
	public void setProductNumber(String productNumber) { this.productNumber = productNumber; }
	public void setProductName(String productName) { this.productName = productName; }
	public void setQuantity(String quantity) { this.quantity = quantity; }
	public void setUnitprice(String unitprice) { this.unitprice = unitprice; }
	public void setPprice(String pprice) { this.pprice = pprice; }
	public void setPrice(String price) { this.price = price; }
	public void setPnote(String pnote) { this.pnote = pnote; }
	public void setDisc(String disc) { this.disc = disc; }
}
