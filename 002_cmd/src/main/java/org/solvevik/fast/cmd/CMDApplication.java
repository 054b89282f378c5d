package org.solvevik.fast.cmd;

import java.io.FilterInputStream;
import java.io.PrintWriter;
import java.lang.annotation.ElementType;
import java.lang.reflect.Field;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ArrayUtils;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;
import org.solvevik.easy.struct.base.Executor;
import org.solvevik.fast.format.FastFormatUnit;
import org.solvevik.fast.reflect.FastAnnotation;
import org.solvevik.fast.reflect.FastType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 基于CMDParams的一个CMD应用程序模板。可以很方便地基于此类来开发控制台应用程序
 *
 * @param <T>
 *            CMDParams泛型约束，必须是其子类
 */
public abstract class CMDApplication<T extends CMDParams> extends Executor {

	private static final Logger log = LoggerFactory.getLogger(CMDApplication.class);

	/**
	 * 默认的参数部分的配置文件的名称
	 */
	private static final String DEFAULT_PROPERTIES_NAME = "CMD_Messages";

	/**
	 * 启动开始时间
	 */
	private long timePointStart;

	/**
	 * 欢迎信息
	 */
	private String welcome;

	/**
	 * 版本信息
	 */
	private String version;

	/**
	 * 当前版本信息
	 */
	private String curversion;

	/**
	 * 后台线程-定时打印时间
	 */
	private Timer timer;

	/**
	 * 后台线程-内容打印实现
	 */
	private TimerTask timerTask;

	/**
	 * 缓存系统输入参数
	 */
	private String[] args;

	/**
	 * 命令行参数
	 */
	private CMDParams cmdParams;

	/**
	 * 命令行解析
	 */
	private CmdLineParser parser;

	/**
	 * 参数输出描述部分所对应的配置文件
	 */
	private ResourceBundle rb;

	/**
	 * 定时器触发间隔
	 */
	private int period = 2000;

	/**
	 * 使用默认的{@value #DEFAULT_PROPERTIES_NAME}配置文件名称来创建CMD命令行应用程序模板
	 * 
	 * @param args
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public CMDApplication( String[] args )
			throws InstantiationException, IllegalAccessException {
		this( args, DEFAULT_PROPERTIES_NAME );
	}

	/**
	 * 使用指定的参数配置类及其对应的参数输出描述文件来创建CMD命令行应用程序模板
	 * 
	 * @param args
	 *            入参
	 * @param baseName
	 *            资源文件名称
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public CMDApplication(
			String[] args,
			String baseName )
			throws IllegalAccessException, InstantiationException {
		// The parameter class comes from the first actual type argument of this subclass's generic
		// superclass. So a subclass must name a concrete CMDParams type, and that type needs an
		// accessible no-arg constructor for newInstance.
		Class<?> tClass = FastType.getSuperOfFirstActualType( this.getClass() );
		this.cmdParams = ( CMDParams ) tClass.newInstance();
		this.args = args;
		this.parser = new CmdLineParser( cmdParams );
		// getBundle throws MissingResourceException when no bundle with this base name is on the
		// classpath.
		this.rb = ResourceBundle.getBundle( baseName );
	}

	/**
	 * 首先执行此方法，加载默认的欢迎信息及版本信息，启动后台线程打印工作，初始化传入的系统参数。<br>
	 * 
	 * <p>
	 * 初始化后，就可开始命令执行，其实现：
	 * </p>
	 * 
	 * <pre>
	 * {&#064;code @Override
	 * public void execute() {
	 * 	// 安装父类提供的信息打印，显示等待信息
	 * 	super.executeBefore();
	 * 
	 * 		// 若未选择帮助，则读取用户输入信息进行热更新。
	 * 	if (!interrupt) {
	 * 		// TODO 这里编写你自己的命令执行内容
	 * 	}
	 * 
	 * 	// 安装父类提供的信息方法，打印执行完成时间
	 * 	super.executeAfter();
	 * }
	 * }
	 * </pre>
	 * 
	 * * 计算命令执行时间，则需要在命令执行完后调用executeAfter方法
	 * 
	 * @throws CmdLineException
	 * @see {@link CMDApplication#executeAfter}
	 */
	@Override
	protected void init()
			throws CmdLineException {
		// Only "welcome" is checked. Once it is present, "version" and "curversion" must also
		// exist, or getString throws MissingResourceException.
		if ( rb.containsKey( "welcome" ) ) {
			this.welcome = rb.getString( "welcome" );
			this.version = rb.getString( "version" );
			this.curversion = rb.getString( "curversion" );
		}

		// The timer starts only if setTimerTask was called before init. It is a daemon timer, so
		// it never keeps the JVM alive. It runs at once, then every period milliseconds.
		if ( this.timerTask != null ) {
			timer = new Timer( true );
			timer.schedule( timerTask, 0L, period );
		}

		// Fills the @Option fields of cmdParams. Unknown or malformed options throw
		// CmdLineException.
		parser.parseArgument( args );
	}

	/**
	 * 以下情况将退出命令行界面的执行：<br>
	 * <ul>
	 * <li>选择显示帮助</li>
	 * <li>选择了需要确认执行。则命令行提示用户输入确认执行，未确认时退出。</li>
	 * </ul>
	 * <p>
	 * 输出等待信息，并记录执行开始时间。之后再开始命令的执行。
	 * </p>
	 */
	@Override
	protected void executeBefore() {
		showWelcome();

		// Help, or an empty argument list, stops here without recording a start time.
		if ( showHelp() ) { return; }

		if ( log.isInfoEnabled() ) {
			showFieldInfo();
		}

		// The -sure prompt is shown whatever the log level.
		if ( !isContinue() ) {
			super.interrupt = true;
			return;
		}

		System.out.println( "命令开始执行，请稍候..." );
		timePointStart = System.currentTimeMillis();
	}

	/**
	 * 计算标记开始时间到此方法调用时的时间毫秒数，并使用
	 * {@link FastFormatUnit#toAutoDateUnit(long)}进行按照日期为基准的输出；执行被中断时不输出
	 */
	@Override
	protected void executeAfter() {
		if ( log.isInfoEnabled() && !super.interrupt ) {
			long consume = System.currentTimeMillis() - timePointStart;
			System.out.printf( "耗时：%s\n", FastFormatUnit.toAutoDateUnit( consume ) );
		}
	}

	/**
	 * 需要用户输入y或者yes以继续执行命令
	 * 
	 * @return 使用scanner读取用户输入进行判断
	 */
	private boolean isContinue() {
		if ( this.cmdParams.isSure() ) {
			System.out.print( "请输入[y]或者[yes]以确认继续：" );
			// System.in is shielded from scan.close(), so later console reads still work.
			Scanner scan = new Scanner( new FilterInputStream( System.in ) {
				@Override
				public void close() {
					// System.in stays open
				}
			} );
			String val = scan.next();
			scan.close();
			// Matching ignores case, so "Y" and "YES" confirm. Any other token, such as "n" or
			// "yeah", refuses.
			return val.equalsIgnoreCase( "y" ) || val.equalsIgnoreCase( "yes" );
		}
		// Without -sure no prompt is shown and execution always continues.
		return true;
	}

	/**
	 * 显示流程开始运行说明
	 */
	private void showWelcome() {
		if ( welcome != null ) {
			System.out.printf( "%s ，%s:%s\n", welcome, curversion, version );
		}
	}

	/**
	 * 显示系统输入参数信息
	 */
	private void showFieldInfo() {
		if ( this.cmdParams.isSure() ) {
			FastAnnotation.handleElementsByAnnotation(
					cmdParams.getClass(),
					true,
					Option.class,
					ElementType.FIELD,
					true,
					( Field field, Option option ) -> {
						// The option fields may be private. Null values are skipped, but primitive
						// booleans are boxed and always printed.
						field.setAccessible( true );
						Object obj = ReflectionUtils.getField( field, cmdParams );
						if ( obj != null ) {
							System.out.printf( "%s：%s\n", option.name(), obj );
						}
					} );
		}
	}

	/**
	 * 显示帮助信息
	 * 
	 * @return 是否显示帮助信息
	 */
	private boolean showHelp() {
		// Running with no arguments at all is treated the same as -help.
		if ( cmdParams.isHelp() || ArrayUtils.isEmpty( args ) ) {
			// Usage texts are looked up as keys in rb, e.g. "help" and "sure".
			parser.printUsage( new PrintWriter( System.out ), rb );
			super.interrupt = true;
		}
		return super.interrupt;
	}

	/**
	 * @return 开始执行时间，毫秒值
	 */
	public long getTimePointStart() {
		return timePointStart;
	}

	/**
	 * 设置后台打印任务 {@link #timerTask}
	 * 
	 * @param timerTask
	 *            打印任务
	 */
	public void setTimerTask(
			TimerTask timerTask ) {
		this.timerTask = timerTask;
	}

	/**
	 * @return 系统参数 {@link #cmdParams}
	 */
	public CMDParams getCmdParams() {
		return cmdParams;
	}

	/**
	 * 设置定时器触发间隔，默认：2000
	 * 
	 * @param period
	 *            间隔
	 */
	public void setPeriod(
			int period ) {
		// period is read only in init, so later changes do not affect a running timer.
		// Timer.schedule rejects a value of 0 or less.
		this.period = period;
	}
}
