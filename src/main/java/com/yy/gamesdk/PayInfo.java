/*
 * Holds the details of one payment request: the game server and role that pay, the product with
 * its count, unit price and total amount, and a pass-through string. It is a plain bean with one
 * getter and setter per field and no checks. The amount is stored as given and is not computed
 * from price times count.
 */
package com.yy.gamesdk;

/**
 * 支付信息
 */
public class PayInfo {

	/** 游戏服务器id */
	private String serverId;
	/** 角色id */
	private String roleId;
	/** 角色名 */
	private String roleName;
	/** 商品id */
	private String productId;
	/** 商品名 */
	private String productName;
	/** 商品数量 */
	private int productCount;
	/** 支付金额 */
	private float amount;
	/** 商品单价 */
	private float price;
	/** 透传参数 */
	private String extData;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public float getAmount() {
		return amount;
	}

	/**
	 * Amount and price are floats, so a value such as 0.1 is not exact, and the setters accept any
	 * value, negatives included.
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getExtData() {
		return extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}
}
