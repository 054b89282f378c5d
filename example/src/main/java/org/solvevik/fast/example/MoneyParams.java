/*
 * Holds the -money option parsed by args4j; money stays 0.0 when the option is absent.
 */
package org.solvevik.fast.example;

import org.kohsuke.args4j.Option;
import org.solvevik.fast.cmd.CMDParams;

/**
 * 示例程序的参数：-money 金额
 */
public class MoneyParams extends CMDParams {

	@Option(
			name = "-money",
			metaVar = "N",
			usage = "money")
	private double money;

	public double getMoney() {
		return money;
	}
}
