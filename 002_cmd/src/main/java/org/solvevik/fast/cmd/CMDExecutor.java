package org.solvevik.fast.cmd;

import java.io.IOException;

import org.solvevik.fast.cmd.enums.ENUM_UNAVAILABLE_HANDLE;

/**
 * 控制CMD命令执行的配置依赖类
 *
 */
public abstract class CMDExecutor {

	/**
	 * 要执行的应用路径
	 */
	private String applicationPath;

	/**
	 * 基本的执行环境恢复措施
	 */
	private ENUM_UNAVAILABLE_HANDLE handle;

	/**
	 * 当使用 handle为默认时，所在的工作路径
	 */
	private String dir;

	/**
	 * 控制CMD命令执行的配置依赖类
	 * 
	 * @param applicationPath
	 *            {@link #applicationPath}
	 * @param handle
	 *            {@link #handle}
	 * @param dir
	 *            {@link #dir}
	 */
	public CMDExecutor(
			String applicationPath,
			ENUM_UNAVAILABLE_HANDLE handle,
			String dir ) {
		// handle may be null only when the application path resolves to a file: URL. Otherwise
		// FastCMD.getCMDFilePath fails its assertion.
		this.applicationPath = applicationPath;
		this.handle = handle;
		this.dir = dir;
	}

	/**
	 * @see #applicationPath
	 *
	 * @return
	 */
	public String getApplicationPath() {
		return applicationPath;
	}

	/**
	 * @see #handle
	 *
	 * @return
	 */
	public ENUM_UNAVAILABLE_HANDLE getHandle() {
		return handle;
	}

	/**
	 * @see #dir
	 *
	 * @return
	 */
	public String getDir() {
		return dir;
	}

	/**
	 * 执行CMD命令
	 * 
	 * @param params
	 *            CMD命令的参数设置，必须是CMDParams的子类
	 * @param listener
	 *            数据打印监听
	 */
	public void exec(
			CMDParams params,
			CMDExecuteListener listener )
			throws IOException {
		// Resolves the executable through getCMDFilePath using SKIP, so an existing copy on disk
		// is reused, not rewritten.
		FastCMD.exec( this, params, listener );
	}
}
