/*
 * Returns its own usage list, empty when created, and the duration field; refreshStats ignores its
 * status argument.
 */
package com.vivo.battery;

import java.util.ArrayList;
import java.util.List;

public class PowerUsageSummaryMode {
	
	private final List<BatterySipper> usageList = new ArrayList<BatterySipper>();
	public String durationString = "unkown";

	public List<BatterySipper> refreshStats(int status) {
		return usageList;
	}
	
	public String refreshBatteryStats() {
		return durationString;
	}
}
