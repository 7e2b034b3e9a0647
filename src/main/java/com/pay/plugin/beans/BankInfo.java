/*
 * Holds one supported bank card type. The constructor turns the text type into the code "1" or "2"
 * and sets the matching flag. jurge can later set the other flag, so one bank may allow both debit
 * and credit. getDesc renders every field as one log line.
 */
package com.pay.plugin.beans;

/**
 * 支持的银行卡信息类
 */
public class BankInfo {
	private boolean canCredit;// 卡能做贷记
	private boolean canDebit;// 卡能做借记
	private String bankId;
	private String bankName;
	private String bankType;

	public BankInfo(String bankId, String bankName, String bankType) {
		super();
		this.bankId = bankId;
		this.bankName = bankName;
		// Any type other than "DEBIT" or "CREDIT" leaves bankType null and both flags false.
		if ("DEBIT".equals(bankType)) {
			this.bankType = "1";
			this.setCanDebit(true);
		}
		if ("CREDIT".equals(bankType)) {
			this.bankType = "2";
			this.setCanCredit(true);
		}
	}
	
	/**
	 * Only ever sets a flag and never clears one, and bankType stays unchanged. For example,
	 * calling it with "2" on a bank built as "DEBIT" ends with both flags true. A null, empty or
	 * unknown code changes nothing.
	 */
	public void jurge(String type){
		if(type!=null&& !"".equals(type)){
			if (type.equals("2")) {
				this.setCanCredit(true);
			} else if (type.equals("1")) {
				this.setCanDebit(true);
			}
		}
	}
	
	public String getDesc(){
		StringBuffer sb = new StringBuffer();
		sb.append("bankId=").append(getBankId()).append(",bankName=").append(bankName).append(",bankType=").append(bankType).append(",canDebit=").append(canDebit).append(",canCredit=").append(canCredit);
		return sb.toString();
	}
	
	public String getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankType() {
		return bankType;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public boolean isCanDebit() {
		return canDebit;
	}

	public void setCanDebit(boolean canDebit) {
		this.canDebit = canDebit;
	}

	public boolean isCanCredit() {
		return canCredit;
	}

	public void setCanCredit(boolean canCredit) {
		this.canCredit = canCredit;
	}

}
