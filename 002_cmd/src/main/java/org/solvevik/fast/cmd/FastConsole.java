package org.solvevik.fast.cmd;

/**
 * CMD工具
 * <p>
 * 已弃用
 * </p>
 *
 */
@Deprecated
public class FastConsole {

	/**
	 * Length of the longest content so far. It is shared by all calls and never shrinks.
	 */
	private static int MAX_LEN = 0;

	private static final StringBuilder BUILDER = new StringBuilder();

	/**
	 * 控制台打印单行提示信息
	 * <p>
	 * 实现：把光标放置在行首，打印新信息，多余原来部分进行空格填充。实现动态效果
	 * </p>
	 * 
	 * @param content
	 *            较短的信息
	 */
	public synchronized static void twinkle(
			String content ) {
		BUILDER.delete( 0, BUILDER.length() );
		if ( content == null ) {
			content = "";
		}
		// "\r" moves the cursor to the line start so the new text overwrites the old.
		BUILDER.append( "\r" ).append( content );
		int length = content.length();
		if ( length > MAX_LEN ) {
			MAX_LEN = length;
		} else {
			// This pads out leftover characters. For example, with MAX_LEN 10 and a length of 4,
			// it appends 6 spaces.
			for ( int i = MAX_LEN - length; i > 0; i-- ) {
				BUILDER.append( " " );
			}
		}
		System.out.print( BUILDER.toString() );
	}

	/**
	 * 使用String.format初始字符串后，调用{@link #twinkle(String)}
	 * 
	 * @param template
	 *            模板
	 * @param objs
	 *            模板参数
	 */
	public static void twinkle(
			String template,
			Object... objs ) {
		twinkle( String.format( template, objs ) );
	}
}
