/*
 * Collapses a list of BankInfo records so each bank id appears once. The first occurrence of each
 * id is kept, in input order, and each later duplicate's bank type is passed to jurge on the kept
 * record.
 */
package com.pay.plugin.utils;

import com.pay.plugin.beans.BankInfo;

import java.util.ArrayList;
import java.util.List;

public class BankListUtils {

	public static List<BankInfo> delMuti(List<BankInfo> inlist) {
		List<BankInfo> retList = new ArrayList<BankInfo>();
		for (BankInfo bankInfo : inlist) {
			BankInfo temp = exist(retList, bankInfo.getBankId());
			if (temp == null) {
				retList.add(bankInfo);
				continue;
			} else {
				temp.jurge(bankInfo.getBankType());
			}
		}
		return retList;
	}

	/**
	 * Linear search over the result list. Entries with a null id never match, so every null-id
	 * record is kept separately.
	 */
	private static BankInfo exist(List<BankInfo> list, String bankid) {
		for (BankInfo bankInfo : list) {
			if (bankInfo.getBankId() != null && bankInfo.getBankId().equals(bankid))
				return bankInfo;
		}
		return null;
	}

	public static void main(String[] args) {
	}
}
