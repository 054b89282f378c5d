/*
 * Command-line entry that reads the -money option and prints the amount in Chinese capital form,
 * running the base class's before and after hooks around that step.
 */
package org.solvevik.fast.example;

import org.solvevik.fast.cmd.CMDApplication;
import org.solvevik.fast.format.FastFormatFund;

/**
 * 示例：把 -money 给出的金额转为中文大写，如 -money 1234.56 输出 壹仟贰佰叁拾肆元伍角陆分
 */
public class MoneyApplication extends CMDApplication<MoneyParams> {

	public MoneyApplication( String[] args )
			throws InstantiationException, IllegalAccessException {
		super( args, "Money_Messages" );
	}

	@Override
	public void execute()
			throws Exception {
		super.executeBefore();
		// When interrupt is set, printing is skipped, but executeAfter still runs.
		if ( !interrupt ) {
			double money = ( ( MoneyParams ) getCmdParams() ).getMoney();
			System.out.println( FastFormatFund.toUpperMoney( money, true ) );
		}
		super.executeAfter();
	}

	public static void main( String[] args )
			throws Exception {
		MoneyApplication application = new MoneyApplication( args );
		application.init();
		application.execute();
	}
}
