package org.solvevik.fast.file;

import java.io.File;

import lombok.NonNull;

public class FastFileRename {

	/**
	 * 获取新名字，不要用单独调用该方法。
	 *
	 * @param oldRname
	 *            旧名字
	 * @return 新名字
	 */
	static String getNewRename(final String oldRname) {
		// Appends the first copy number, e.g. "report" becomes "report (2)".
		return oldRname + " (2)";
	}

	/**
	 * 取得下一名字，不要用单独调用该方法。
	 *
	 * @param oldRname
	 *            旧名字
	 * @return 下一名字
	 */
	static String getNextRename(final String oldRname) {
		// The name must contain "(" and end with "digits)". For example, "report (2)" parses 2 and
		// returns "report (3)"; other shapes throw.
		final int openIndex = oldRname.lastIndexOf("(") + 1;
		int index = Integer.parseInt(oldRname.substring(openIndex, oldRname.lastIndexOf(")")));
		index++;
		return oldRname.substring(0, openIndex) + index + ")";
	}

	/**
	 * 是否被修改名称了，不要用单独调用该方法。
	 *
	 * @param name
	 *            名字
	 * @return 是否被修改名称
	 */
	static boolean checkRename(final String name) {
		// This is a whole-string match: any name, one whitespace, then a parenthesised number.
		// "report (2)" and "my report (2)" match.
		return name.matches(".*\\s{1}\\(\\d*\\)");
	}

	/**
	 * 获取文件唯一名字
	 *
	 * @param name
	 *            名字
	 * @return 唯一名字
	 */
	static String getUniqueName(final String name) {
		// Appends "_" plus the current epoch milliseconds. Two calls in the same millisecond give
		// the same name.
		return name + "_" + System.currentTimeMillis();
	}

	/**
	 * 获取重命名后的路径文件名。
	 *
	 * @param file
	 *            （可获取父路径）
	 * @param newName
	 *            新文件名
	 * @return 重命名后的路径文件名。
	 */
	public static String getRenamePathFileName(final File file, final String newName) {
		// The original suffix is reattached, so newName should not include an extension.
		return new File(file.getParentFile(), newName + FastFileFormat.getSuffix(file)).getPath();
	}

	/**
	 * 获取重命名后的文件
	 *
	 * @param file
	 *            （可获取父路径）
	 * @param newName
	 *            新文件名
	 * @return 重命名后的文件
	 */
	public static File getRenameFile(final File file, final String newName) {
		return new File(FastFileRename.getRenamePathFileName(file, newName));
	}

	/**
	 * 获取没有后缀的文件名称
	 *
	 * @param filePathName
	 *            文件
	 * @return 没有后缀的文件名称
	 */
	public static String getFileNameNoSuffix(final String filePathName) {
		return FastFileRename.getFileNameNoSuffix(new File(filePathName));
	}

	/**
	 * 获取没有后缀的文件名称
	 *
	 * @param file
	 *            文件
	 * @return 没有后缀的文件名称
	 */
	public static String getFileNameNoSuffix(final File file) {
		final String name = file.getName();
		final int dotIndex = name.lastIndexOf('.');
		// dotIndex > 0 keeps names like ".gitignore" whole. "a.tar.gz" gives "a.tar".
		return dotIndex > 0 ? name.substring(0, dotIndex) : name;
	}

	/**
	 * 重命名文件，如果重名或操作失败，则不会重名。
	 *
	 * @param file
	 *            要重命名的文件
	 * @param newName
	 *            新命名的文件名
	 * @return true：重命名成功
	 */
	public static boolean rename(final File file, final String newName) {
		// Failure is reported by a false return, not an exception.
		return file.renameTo(FastFileRename.getRenameFile(file, newName));
	}

	/**
	 * 返回一个去掉非法符号的合法文件名。（不会去掉后缀名）
	 *
	 * @param fileName
	 *            文件名（可带路径）
	 * @param replace
	 *            代替非法字符的新字符
	 * @return 合法文件名
	 */
	public static String getCorrectFileName(@NonNull final String fileName, @NonNull final String replace) {

		if (fileName == null) {
			throw new NullPointerException("fileName");
		}

		if (replace == null) {
			throw new NullPointerException("replace");
		}

		// Path separators are in the set, so "a/b?.txt" with "_" becomes "a_b_.txt". replace goes
		// through replaceAll, so "$" or "\" in it are interpreted as replacement syntax.
		String pattern = "[/\\\\:|*?<>\"]";
		return fileName.replaceAll(pattern, replace);
	}
}
