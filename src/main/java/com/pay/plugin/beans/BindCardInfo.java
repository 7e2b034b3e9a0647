/*
 * Holds one card the user has already bound: the bind serial bankSno, the bank id and name, the
 * account number and the mobile number. getDesc gives log text built from the first three fields
 * only.
 */
package com.pay.plugin.beans;

/**
 * 绑定卡信息类
 */
public class BindCardInfo {
	private String bankSno;
	private String bankId;
	private String bankName;
	private String bankAccount;
	private String userMobile;

	/**
	 * Stores each argument as given without any check, so null values are kept and show up as
	 * "null" in getDesc.
	 */
	public BindCardInfo(String bankSno, String bankId, String bankName,
			String bankAccount, String userMobile) {
		super();
		this.bankSno = bankSno;
		this.bankId = bankId;
		this.bankName = bankName;
		this.bankAccount = bankAccount;
		this.userMobile = userMobile;
	}
	/** For the log: the account number and mobile are left out. */
	public String getDesc(){
		StringBuffer sb = new StringBuffer();
		sb.append("bankSno=").append(bankSno).append(", bankId=").append(bankId).append(", bankName=").append(bankName);
		return sb.toString();
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getBankSno() {
		return bankSno;
	}

	public void setBankSno(String bankSno) {
		this.bankSno = bankSno;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

}
