package org.solvevik.fast.cmd;

import org.kohsuke.args4j.Option;

/**
 * 控制台命令的入参设置模板类。要通过cmd和外部交互，命令的参数通常需要显示在命令前。例如要执行以下命令（内容为伪代码，无任何意义）：
 * zip.exe -y a d:\test.zip -mx=9 -m0=PPmd D:\1中文.txt。其中<strong>-y a d:\test.zip D:\1中文.txt</strong>是必须的命令参数。<br>
 * 则定义自己的参数的类时，使用注解{@linkplain CMDParamsName}来声明参数。其使用范例如下：
 * 
 * <pre>
 * public class eg4s4cmd extends CMDParams {
 * 	&#064;CMDParamsName(&quot;a&quot;)
 * 	private String compressOption;
 * 	&#064;CMDParamsName(&quot;-y&quot;)
 * 	private boolean isOverwriteAll;
 * 	&#064;CMDParamsName({ &quot;-mx=9&quot;, &quot;-m0=PPmd&quot; })
 * 	private String[] compressOptions;
 * 
 * 	public eg4s4cmd(boolean isOverwriteAll, String compressOption, String... compressOptions) {
 * 		this.isOverwriteAll = isOverwriteAll;
 * 		this.compressOption = compressOption;
 * 		this.compressOptions = compressOptions;
 * 	}
 * }
 * </pre>
 * 
 * <strong>-property</strong>带后面的参数就将其视为property选项的参数。
 * 这里实现了一个通用的控制台命令参数定义实现<strong>CMDParams</strong><br>
 * 其所有其字段均需要传递给控制台命令。考虑到了-help和-sure。
 * 这里使用对象存储数据字段。当字段含有注解的值时，其命令及其参数不为空时，则拼接传递给命令行，否则不传递。<br>
 * 对于布尔型，则是可无参数，只有命令。可取其最原始含义，带参数为true，否则为false<br>
 * 参数示例（如命令行中的-abc, cde,fgh,通常为json字符串形式来设定property的值等）
 *
 */
public class CMDParams {

	/**
	 * 是否显示帮助信息
	 */
	@Option(
			name = "-help",
			aliases = { "-h" },
			help = true,
			usage = "help")
	private boolean help;

	/**
	 * 命令行是否需要用户进一步的确认信息以继续。
	 */
	@Option(
			name = "-sure",
			usage = "sure")
	private boolean sure;

	public boolean isHelp() {
		return help;
	}

	public boolean isSure() {
		return sure;
	}

	public void setHelp(
			boolean help ) {
		this.help = help;
	}

	public void setSure(
			boolean sure ) {
		this.sure = sure;
	}

}
