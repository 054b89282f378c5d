package org.solvevik.fast.cmd;

/**
 * 执行CMD命令后的监听
 *
 */
public interface CMDExecuteListener {

	/**
	 * 当调用{@link CMDExecutor#exec(CMDParams, CMDExecuteListener)}后触发此方法
	 * 
	 * @param line
	 *            数据打印行
	 */
	void execute(
			String line );
}
