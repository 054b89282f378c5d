/*
 * Works out, once when the class loads, the directories the program runs from and publishes them
 * as constants, and joins path parts into one path. The static block fills the constants in a
 * fixed order. Root and project name come from the single jar on java.class.path or, failing that,
 * from a class resource lookup. The classes directory comes from the context class loader, the lib
 * directory from this class's code source location, and the runtime path from classes or root.
 */
package org.solvevik.fast.file;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.solvevik.fast.file.enums.ENUM_CHARSET;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该类用于扫描文件或项目所处的磁盘路径，如类路径、项目绝对路径等
 */
public final class FastPath {

	private static final Logger log = LoggerFactory.getLogger(FastPath.class);

	/**
	 * 用于获取项目路径
	 */
	private static final String[] NAMES = new String[] { "/", "/META-INF" };

	/**
	 * 要跳过的路径名称。
	 */
	private static final String[] SKIP_PATH = new String[] { "classes", "WEB-INF", "test-classes", "target", "META-INF" };

	/**
	 * 程序运行的路径（以jar包运行时为jar包所在目录，否则为由资源路径推得的项目目录）
	 */
	public static final String PATH_ROOT;

	/**
	 * 当前程序文件名（无后缀名）
	 */
	public static final String PATH_PROJECT_NAME;

	/**
	 * 程序运行时，代码的绝对路径（jar包运行时为{@code null}）
	 */
	public static final String PATH_CLASSES;

	/**
	 * 程序运行时，当前类所在jar包的目录（如果没有打包为jar，该变量为{@code null}）
	 */
	public static final String PATH_LIB;

	/**
	 * 程序运行的路径：若能定位到代码的绝对路径，则为{@link #PATH_CLASSES}，否则为{@link #PATH_ROOT}
	 */
	public static final String PATH_RUNTIME;

	static {
		PATH_ROOT = FastPath.initPathRoot();
		PATH_PROJECT_NAME = FastPath.initPathProjectName();
		PATH_CLASSES = FastPath.initPathClasses();
		PATH_LIB = FastPath.initPathLib();
		// Must stay after PATH_CLASSES: initPathRuntime reads that field, and if run earlier it
		// would see null and always return PATH_ROOT.
		PATH_RUNTIME = FastPath.initPathRuntime();
		log.debug("当前项目名称为：{}", FastPath.PATH_PROJECT_NAME);
		log.debug("程序运行时，项目所在的绝对路径：{}", FastPath.PATH_ROOT);
		log.debug("程序运行时，代码的绝对路径：{}", FastPath.PATH_CLASSES);
		log.debug("程序运行时，当前类所在jar包的绝对路径：{}", FastPath.PATH_LIB);
		log.debug("程序运行时的路径：{}", FastPath.PATH_RUNTIME);
	}

	@SneakyThrows
	private static String initPathRoot() {

		// The jar branch applies only when java.class.path is a single existing file. With
		// several entries joined by the path separator, the File does not exist and the resource
		// lookup is used instead.
		return getPathByJarRunning()
				.map(File::getParentFile)
				.map(File::getAbsolutePath)
				.orElseGet(() -> getFileByResource()
						.getAbsolutePath()
				);
	}

	@SneakyThrows
	private static String initPathProjectName() {
		return getPathByJarRunning()
				.map(FastFileRename::getFileNameNoSuffix)
				.orElseGet(() ->
						getFileByResource()
								.getName()
				);
	}

	@SneakyThrows
	private static String initPathClasses() {

		// 非jar包运行时，通过资源路径获取绝对路径
		if (!getPathByJarRunning().isPresent()) {
			// Only reached when java.class.path is not a single file; the empty name asks the
			// loader for the root of its resource path.
			URL resource = Thread.currentThread().getContextClassLoader().getResource("");
			if (resource != null) {
				// 获取classes文件
				File file = new File(resource.getPath());
				// The URL path keeps escapes such as %20, so it is decoded before use as a file
				// path.
				return decode(file.getAbsolutePath());
			}
		}
		log.debug("无法定位程序运行时代码的绝对路径，这可能是一个jar包运行。");
		return null;
	}

	@SneakyThrows
	private static String initPathLib() {
		// 当前代码类的保护域
		ProtectionDomain protectionDomain = FastPath.class.getProtectionDomain();
		// 代码源
		CodeSource codeSource = protectionDomain.getCodeSource();
		// 获取代码所在位置的路径
		URL url = codeSource.getLocation();
		// toURI undoes URL escaping; the location is an archive file when running from a jar and a
		// directory otherwise, which the isFile test tells apart.
		File file = new File(url.toURI());
		log.debug("initPathLib.file : {}", file.getAbsolutePath());
		if (!file.isFile()) {
			log.debug("当前类：{}，尚未打包为jar", FastPath.class);
			return null;
		} else {
			return file.getParent();
		}
	}

	private static String initPathRuntime() {
		return (PATH_CLASSES == null) ? PATH_ROOT : PATH_CLASSES;
	}

	private static File getFileByResource() {

		// Tries "/" and then "/META-INF"; the first that resolves wins, and if neither resolves
		// class loading fails with the error below.
		return Arrays.stream(NAMES)
				// 通过类资源路径读取这些名称的资源，并返回URL类型的一系列结果。
				.map(FastPath.class::getResource)
				// URL不为空
				.filter(Objects::nonNull)
				// 获取URL路径
				.map(URL::getPath)
				.map(FastPath::decode)
				// 获取路径
				.map(File::new)
				.peek(it -> log.debug("resource : {}", it))
				// 修正路径，去除“WEB-INF、classes、META-INF”等目录
				.map(it -> {
					File temp = it;
					// Climbs out of build and web folders, e.g. /app/target/classes becomes
					// /app/target and then /app.
					while (ArrayUtils.contains(FastPath.SKIP_PATH, temp.getName())) {
						temp = temp.getParentFile();
					}
					return temp;
				})
				// 选取第一个目录
				.findFirst()
				// 找不到路径，抛初始化错误
				.orElseThrow(() -> new ExceptionInInitializerError("无法定位：程序运行时的路径！"));
	}

	private static Optional<File> getPathByJarRunning() {
		String classPath = System.getProperty("java.class.path");
		log.debug("java.class.path : {}", classPath);
		// Only a single archive counts as jar running; a directory takes the resource lookup.
		File file = new File(classPath);
		if (file.isFile()) {
			return Optional.of(file.getAbsoluteFile());
		} else {
			return Optional.empty();
		}
	}

	/**
	 * 解码URL中的路径：“%xx”还原为字符，“+”是文件名中的字符，不是空格
	 */
	@SneakyThrows
	private static String decode(String path) {
		// Turning "+" into %2B first keeps it literal, e.g. "a+b%20c" decodes to "a+b c" rather
		// than "a b c".
		return URLDecoder.decode(path.replace("+", "%2B"), ENUM_CHARSET.UTF8.value);
	}

	/**
	 * 拼接路径：非空部分之间只保留一个{@link File#separator}，首个非空部分开头的分隔符保留。
	 *
	 * @param paths
	 *            路径部分，如 ("/tmp/", "", "/tool.sh") 得到 "/tmp/tool.sh"
	 * @return 拼接后的路径
	 */
	public static String joinPaths(String... paths) {
		StringBuilder builder = new StringBuilder();
		for (String path : paths) {
			if (StringUtils.isEmpty(path)) {
				continue;
			}
			// Only the first non-empty part may add a leading separator, so an absolute path stays
			// absolute: a lone "/" yields the separator alone.
			if (builder.length() == 0 && (path.charAt(0) == '/' || path.charAt(0) == '\\')) {
				builder.append(File.separator);
			}
			String part = StringUtils.strip(path, "/\\");
			// A part made only of slashes adds nothing beyond that leading separator.
			if (part.isEmpty()) {
				continue;
			}
			// Adds one separator between parts: for ("/tmp/", "", "/tool.sh") the builder holds
			// "/tmp", the empty part is skipped, and "tool.sh" follows a new separator.
			if (builder.length() > 0 && builder.charAt(builder.length() - 1) != File.separatorChar) {
				builder.append(File.separator);
			}
			builder.append(part);
		}
		return builder.toString();
	}

	/**
	 * @see #joinPaths(String...)
	 */
	public static File joinPathsToFile(String... paths) {
		return new File(joinPaths(paths));
	}

	private FastPath() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}
