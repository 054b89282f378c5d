/*
 * Turns a class-path resource into a runnable file path and runs it as an external command.
 * getCMDFilePath uses a resource reached through a file: URL in place; any other URL has its
 * content copied into a directory chosen by ENUM_UNAVAILABLE_HANDLE. exec gets that path, appends
 * arguments built from the CMDParamsName-annotated fields of a CMDParams object, starts the
 * process and hands every stderr line to the listener. clear runs "cmd /c cls" on the inherited
 * console.
 */
package org.solvevik.fast.cmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.lang.annotation.ElementType;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.solvevik.fast.cmd.annotation.CMDParamsName;
import org.solvevik.fast.cmd.enums.ENUM_UNAVAILABLE_HANDLE;
import org.solvevik.fast.file.FastFile;
import org.solvevik.fast.file.FastPath;
import org.solvevik.fast.file.FastFileReadWrite;
import org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE;
import org.solvevik.fast.reflect.FastAnnotation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.ResourceUtils;

/**
 * 封装{@link java.lang.Process}和{@link java.lang.ProcessBuilder}类以实现命令行控制
 *
 */
public final class FastCMD {

	private static final Logger log = LoggerFactory.getLogger( FastCMD.class );

	private static final String protocol = "file";

	/**
	 * One builder is shared by every clear call; each start() launches a new process, and
	 * inheritIO makes cls act on this program's own console.
	 */
	private static final ProcessBuilder processBuilder = new ProcessBuilder( "cmd", "/c", "cls" ).inheritIO();

	/**
	 * 或许可以调用CMD的CLS使CMD输出界面回到初始。
	 * <p>
	 * ProcessBuilder
	 * processBuilder=newProcessBuilder("cmd","/c","cls").inheritIO();<br>
	 * Process process = processBuilder.start();<br>
	 * process.waitFor();<br>
	 * </p>
	 */
	public static void clear() {
		try {
			// Both failures are only logged at debug level, so clear never throws.
			processBuilder.start().waitFor();
		} catch ( InterruptedException e ) {
			log.debug( "等待清空完成被打断！", e );
		} catch ( IOException e ) {
			log.debug( "清空控制台失败！", e );
		}
	}

	/**
	 * 获得CMD命令的可执行文件路径
	 * <p>
	 * 复制可执行文件内容为新文件，并将此文件作为cmd命令的运行参数。
	 * </p>
	 * <p>
	 * 例如zip解压缩命令。其参数来源：将其在项目中的位置作为原始路径。当判断其访问协议为：{@linkplain #protocol}时，直接使用，并假设外部用户已经手动将zip命令安装。处理措施：
	 * <ul>
	 * <li>{@link ENUM_UNAVAILABLE_HANDLE#COPY_APP_CURRENT_DIR} 则会把zip应用复制到当前用户应用目录</li>
	 * <li>{@ink ENUM_UNAVAILABLE_HANDLE#COPY_CUSTOM_DIR} 复制到当前java应用程序所在目录的zip文件夹。若传入zip __假设__这里有zip命令，直接使用。</li>
	 * <li>{@ink ENUM_UNAVAILABLE_HANDLE#COPY_USER_HOME_DIR} 则会把zip应用复制到用户主目录</li>
	 * <li>{@ink ENUM_UNAVAILABLE_HANDLE#COPY_USER_TEMP_DIR} 则会把zip应用复制到用户临时目录</li>
	 * </ul>
	 * </p>
	 * 
	 * @param name
	 *            文件路径，不允许有&单引号
	 * @param handle
	 *            当访问内置文件协议资源为File时，不能找到文件的问题处理措施
	 * @param dir
	 *            当使用 handle为默认时，所在的工作路径
	 * @param type
	 *            存在重复文件时的解决措施
	 * @return
	 * @throws IOException
	 *             当遇到文件读写异常时
	 */
	public static String getCMDFilePath(
			String name,
			ENUM_UNAVAILABLE_HANDLE handle,
			String dir,
			ENUM_FILE_EXIST_SOLVE_TYPE type )
			throws IOException {
		// Resolved through FastCMD's own class, so the class path is searched; a name without a
		// leading "/" is looked up under org/solvevik/fast/cmd.
		URL url = FastCMD.class.getResource( name );
		// A null URL means the resource is not on the class path, so the method fails with an
		// unchecked exception.
		if ( url == null ) { throw new RuntimeException( name + "不能找到！" ); }

		if ( protocol.equals( url.getProtocol() ) ) {
			return ResourceUtils.getFile( url ).getAbsolutePath();
		} else {
			// A resource packed in an archive cannot be run in place and must be copied, so a
			// handle is required here; the JUnit assert throws AssertionError when it is null.
			Assert.assertNotNull( "当protocol不为：" + protocol + "时，ENUM_UNAVAILABLE_HANDLE不能同时为null", handle );
			dir = dir == null ? "" : dir;
			String path = null;
			// Picks the base directory of the copy; COPY_CUSTOM_DIR leaves the base empty so that
			// only dir and name form the path.
			switch ( handle ) {
				case COPY_APP_CURRENT_DIR:
					path = FastPath.PATH_ROOT + File.separator;
					break;
				case COPY_CUSTOM_DIR:
					path = "";
					break;
				case COPY_USER_HOME_DIR:
					path = System.getProperty( "user.home" ) + File.separator;
					break;
				case COPY_USER_TEMP_DIR:
					path = System.getProperty( "java.io.tmpdir" ) + File.separator;
					break;
				default:
					break;
			}

			try( InputStream in = url.openStream() ) {
				// For example, COPY_USER_TEMP_DIR with dir "zip" and name "/zip.exe" joins
				// java.io.tmpdir plus separator, "zip" and "/zip.exe".
				File file = FastPath.joinPathsToFile( path, dir, name );
				// An existing file that the type says to skip is returned as is, without being
				// rewritten.
				if ( type.isSkip( file ) ) { return file.getAbsolutePath(); }
				file = FastFile.createFile( file, type );
				FastFileReadWrite.writeFile( file, null, in, null );

				return file.getAbsolutePath();
			} catch ( IOException e ) {
				log.error( "读写文件发生错误！", e );
				throw e;
			}
		}
	}

	/**
	 * 运行可执行文件
	 * <p>
	 * 当{@linkplain #getCMDFilePath(String, ENUM_UNAVAILABLE_HANDLE, String, ENUM_FILE_EXIST_SOLVE_TYPE)} 得到CMD的可执行路径后。直接拼接上命令参数。之间用空格。<br>
	 * 拼接必须是字符串。拼接规则由注解定义{@link CMDParamsName}，拼接时直接调用{@link Object#toString()}
	 * </p>
	 * 
	 * @param executor
	 *            命令执行配置
	 * @param params
	 *            cmd命令要拼接的参数类
	 * @param listener
	 *            执行cmd命令时，BufferedReader输出到此监听对象。
	 */
	public static void exec(
			CMDExecutor executor,
			CMDParams params,
			CMDExecuteListener listener )
			throws IOException {
		InputStream in = null;
		BufferedReader br = null;
		try {
			// 组装命令的执行列表
			List<String> command = new ArrayList<>();
			// SKIP lets a copy made by an earlier exec be reused rather than written again.
			String applicationPath = FastCMD.getCMDFilePath(
					executor.getApplicationPath(),
					executor.getHandle(),
					executor.getDir(),
					ENUM_FILE_EXIST_SOLVE_TYPE.SKIP );
			command.add( applicationPath );

			// 首先添加命令所对应的参数。定义顺序有影响！！！
			FastAnnotation.handleElementsByAnnotation(
					params.getClass(),
					true,
					CMDParamsName.class,
					ElementType.FIELD,
					true,
					( Field field, CMDParamsName anno ) -> {
						field.setAccessible( true );
						Object val = ReflectionUtils.getField( field, params );
						// A non-null value adds the flag first; its arguments follow it.
						if ( val != null ) {
							command.add( anno.value() );
							if ( field.getType().isArray() ) {
								// Array fields are cast to String[], and every element is appended
								// after the flag.
								String[] vals = ( String[] ) val;
								Collections.addAll( command, vals );
							} else if ( field.getType().equals( boolean.class ) ) {
								// A primitive boolean is never null, so its flag is always added
								// and then taken out when false: true gives "-y" alone, false
								// gives nothing. A Boolean wrapper field is not boolean.class and
								// falls to the else branch, which appends "true" or "false".
								if ( !( Boolean ) val ) {
									command.remove( command.size() - 1 );
								}
							} else {
								command.add( val.toString() );
							}
						}
					} );
			if ( log.isDebugEnabled() ) {
				log.debug( "本次执行命令：{}", String.join( " ", command.toArray( new String[] {} ) ) );
			}

			// 创建进程并执行命令
			// 标准输出交给本程序的控制台，以免无人读取时写满管道，命令阻塞
			ProcessBuilder builder = new ProcessBuilder( command ).redirectOutput( ProcessBuilder.Redirect.INHERIT );
			Process process = builder.start();
			// 获取错误流，错误流一般为正常的通知信息
			in = process.getErrorStream();
			br = new BufferedReader( new InputStreamReader( in ) );
			String line = null;
			// Lines are read even with no listener, which drains the pipe so the process cannot
			// block on a full stderr buffer; the loop ends when the process closes stderr.
			while ( ( line = br.readLine() ) != null ) {
				if ( listener != null ) {
					log.debug( "当前打印行：{}", line );
					listener.execute( line );
				}
			}
			// 等待命令执行完毕
			process.waitFor();
			// The process has already exited by now, so destroy only releases what it held.
			process.destroy();
		} catch ( IllegalArgumentException e ) {
			log.error( "反射获取参数发生异常！", e );
			throw e;
		} catch ( IOException e ) {
			log.error( "启动命令发生错误", e );
			throw e;
		} catch ( InterruptedException e ) {
			log.error( "等待命令完成发生错误", e );
			// Sets the interrupt flag again for callers, then wraps the interruption as an
			// IOException to fit the method's throws clause.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException( "等待命令完成时被打断" );
		} finally {
			if ( in != null ) {
				in.close();
			}
			if ( br != null ) {
				br.close();
			}
		}

	}

	private FastCMD() {
		// Throwing also stops instantiation through reflection.
		throw new UnsupportedOperationException( "This is a utility class and cannot be instantiated" );
	}
}
