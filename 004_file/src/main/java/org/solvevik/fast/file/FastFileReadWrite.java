package org.solvevik.fast.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

import lombok.NonNull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.solvevik.fast.file.enums.ENUM_CHARSET;
import org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE;
import org.solvevik.fast.file.listener.FileWriteListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该类提供快捷的读写操作
 */
public final class FastFileReadWrite {

	private static final Logger log = LoggerFactory.getLogger(FastFileReadWrite.class);

	/**
	 * 基数，默认。
	 */
	private static int RADIX = 1024 * Runtime.getRuntime().availableProcessors();

	static {
		// RADIX is 1024 bytes per available processor, so 8 processors give an 8192-byte buffer.
		// Each transfer or readText call allocates one buffer of this size.
		log.debug("默认文件写入流速：{}", RADIX);
	}

	/**
	 * 执行流的传递
	 *
	 * @param length
	 *            （用于通知调用者）文件长度
	 * @param inputStream
	 *            输入流
	 * @param outputStream
	 *            输出流
	 * @param listener
	 *            文件写入监听器
	 * @throws IOException
	 *             文件写入异常
	 */
	public static void transfer(final Long length, final InputStream inputStream, final OutputStream outputStream, final FileWriteListener listener)
			throws IOException {

		// If beforeExecute returns false, nothing is copied and neither success nor fail is
		// called. afterExecute still runs, so it is called exactly once on every path.
		if (listener != null) {
			if (!listener.beforeExecute(length, inputStream, outputStream)) {
				listener.afterExecute();
				return;
			}
		}

		// count is the number of bytes written before the current chunk. executing sees that value
		// before the chunk is added, e.g. 0 on the first read.
		int count = 0;

		int len;
		final byte[] writeBuffer = new byte[RADIX];
		try {
			while ((len = inputStream.read(writeBuffer)) != -1) {
				if (listener != null) {
					// Returning here leaves the output partly written and skips success, but the
					// finally block still calls afterExecute. Neither stream is closed by this
					// method; the caller owns both.
					if (!listener.executing(length, count)) {
						return;
					}
				}
				count += len;
				outputStream.write(writeBuffer, 0, len);
			}

			if (listener != null) {
				listener.success();
			}
		} catch (final IOException e) {
			// The listener gets fail before the exception propagates, and afterExecute runs after
			// fail.
			if (listener != null) {
				listener.fail(e);
			}
			throw e;
		} finally {
			if (listener != null) {
				listener.afterExecute();
			}
		}
	}

	/**
	 * 在两个流之间传输数据
	 *
	 * @param in
	 *            捕获新数据的流
	 * @param out
	 *            新数据的接收流
	 * @throws IOException
	 *             IO异常
	 */
	public static void transfer(final InputStream in, final OutputStream out) throws IOException {
		// With no listener and no length, this is a plain copy until end of input.
		FastFileReadWrite.transfer(null, in, out, null);
	}

	/**
	 * 在输出流中写入数据。
	 *
	 * @param file
	 *            将要写入的文件
	 * @param data
	 *            数据。
	 * @param type
	 *            若文件已存在时的冲突解决类型
	 * @throws IOException
	 *             IO异常
	 */
	public static void writeFile(@NonNull final File file, final byte[] data, final ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {

		// type must not be null either, because isSkip is called on it before anything else.
		if (file == null) {
			throw new NullPointerException("file");
		}

		// 如果是跳过，就直接返回
		if (type.isSkip(file)) {
			return;
		}

		// 文件处理
		final File actualFile = FastFile.createFile(file, type);

		try (
				final OutputStream out = new FileOutputStream(actualFile, type == ENUM_FILE_EXIST_SOLVE_TYPE.APPEND);
		) {
			out.write(data);
			out.flush();
		} catch (final IOException e) {
			log.error("向文件：" + actualFile.getAbsolutePath() + "，写入数据失败！", e);
			throw e;
		}
	}

	/**
	 * 在输出流中写入数据。
	 *
	 * @param file
	 *            将要写入的文件
	 * @param data
	 *            数据。
	 * @throws IOException
	 *             IO异常
	 */
	public static void writeFile(@NonNull final File file, final byte[] data) throws IOException {

		if (file == null) {
			throw new NullPointerException("file");
		}
		FastFileReadWrite.writeFile(file, data, ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE);
	}

	/**
	 * 将资源中的数据写进文件。
	 *
	 * @param file
	 *            要写进的文件。
	 * @param length
	 *            (别用，快的一比)资源长度。
	 * @param inputStream
	 *            资源。
	 * @param listener
	 *            写入提示
	 * @return 新创建的文件
	 * @param type
	 *            若文件存在，解决方案
	 * @throws IOException
	 *             IO异常
	 */
	public static File writeFile(File file, final Long length, final InputStream inputStream, final FileWriteListener listener,
			ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {

		// 如果跳过
		if (type.isSkip(file)) {
			// On skip the listener is never called, not even beforeExecute or afterExecute.
			return file;
		}

		// From here on, file refers to whatever createFile returned for this type, and that is
		// what the method returns.
		file = FastFile.createFile(file, type);
		try (
				final OutputStream outputStream = new FileOutputStream(file, type == ENUM_FILE_EXIST_SOLVE_TYPE.APPEND);
		) {
			// Only the output stream is closed by this try; inputStream stays open for the caller.
			FastFileReadWrite.transfer(length, inputStream, outputStream, listener);
			log.debug("文件写入成功！");
		} catch (final IOException e) {
			log.error("文件写入失败！", e);
			throw e;
		}

		return file;
	}

	/**
	 * 将资源中的数据写进文件。
	 *
	 * @param file
	 *            要写进的文件。
	 * @param length
	 *            (别用，快的一比)资源长度。
	 * @param inputStream
	 *            资源。
	 * @param listener
	 *            写入提示
	 * @return 新创建的文件
	 * @throws IOException
	 *             IO异常
	 */
	public static File writeFile(File file, final Long length, final InputStream inputStream, final FileWriteListener listener) throws IOException {
		return FastFileReadWrite.writeFile(file, length, inputStream, listener, ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE);
	}

	/**
	 * 将当前内容持久化为文件。若是文本文件，直接写进字符流； 其他文件，请用序列化。
	 *
	 * @param t
	 *            可序列化对象
	 * @param charset
	 *            字符集（仅当t为文本时，使用此参数）
	 * @param path
	 *            要写入的文件。
	 * @param type
	 *            若文件已存在时的冲突解决类型
	 * @throws IOException
	 *             IO异常
	 */
	public static File writeFile(final Serializable t, final String charset, File path,
			@NonNull final ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {

		if (type == null) {
			throw new NullPointerException("type");
		}

		// 如果是跳过
		if (type.isSkip(path)) {
			return path;
		}

		// 文件处理
		path = FastFile.createFile(path, type);

		try (
				final FileOutputStream fileOutputStream = new FileOutputStream(path, type == ENUM_FILE_EXIST_SOLVE_TYPE.APPEND);
		) {
			// Only a String uses charset. Every other Serializable is written with Java
			// serialization and charset is ignored. readStream mirrors this split when reading.
			if (t instanceof String) {
				fileOutputStream.write(((String) t).getBytes(charset));
			} else {
				// 将序列化对象持久化为文件
				try (
						final ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
				) {
					// Closing the ObjectOutputStream also closes fileOutputStream; the outer try
					// then closes it a second time.
					objectOutputStream.writeObject(t);
				} catch (final IOException e1) {
					log.error("将序列化对象持久化为文件失败！", e1);
					throw e1;
				}
			}
		} catch (final IOException e) {
			log.error("向" + path.getAbsolutePath() + "写入文件失败！", e);
			throw e;
		}
		return path;
	}

	/**
	 * 将当前内容持久化为文件。若是文本文件，直接写进字符流； 其他文件，请用序列化。
	 *
	 * @param t
	 *            可序列化对象
	 * @param charset
	 *            字符集（仅当t为文本时，使用此参数）
	 * @param savePath
	 *            要写入的目录。
	 * @param fileName
	 *            要写入的文件名
	 * @param type
	 *            若文件已存在时的冲突解决类型
	 * @throws IOException
	 *             IO异常
	 */
	public static File writeFile(final Serializable t, final String charset, final String savePath, final String fileName,
			@NonNull final ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {

		if (type == null) {
			throw new NullPointerException("type");
		}
		final File file = FastPath.joinPathsToFile(savePath, fileName);
		return FastFileReadWrite.writeFile(t, charset, file, type);
	}

	/**
	 * 以项目运行的绝对路径，为基准路径，写入文件。
	 *
	 * @param t
	 *            可序列化对象
	 * @param charset
	 *            字符集（仅当t为文本时，使用此参数）
	 * @param savePath
	 *            要写入的目录
	 * @param otherPaths
	 *            文件名
	 * @param type
	 *            若文件已存在时的冲突解决类型
	 * @throws IOException
	 *             IO异常
	 */
	public static File writeFromRuntimePath(final Serializable t, final String charset, final String savePath, final String otherPaths,
			@NonNull final ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {

		if (type == null) {
			throw new NullPointerException("type");
		}

		final File file = FastPath.joinPathsToFile(FastPath.PATH_RUNTIME, savePath, otherPaths);
		log.debug("生成的文件：{}", file);
		return FastFileReadWrite.writeFile(t, charset, file, type);
	}

	/**
	 * 通过给定的字符流读取文本字符串数据
	 *
	 * @param in
	 *            要读取的数据的流
	 * @param charset
	 *            使用该字符集进行读取文件
	 * @return 流中的文本字符串数据
	 * @throws IOException
	 *             IO异常
	 */
	public static String readText(final InputStream in, final String charset) throws IOException {
		try (
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
		) {
			int len;
			final byte[] b = new byte[RADIX];
			// Reads until end of stream and leaves in open.
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			log.debug("文件读取成功！");
			// Decoding happens once over all bytes. A multi-byte character split across two buffer
			// reads still decodes as one character.
			return out.toString(charset);
		} catch (final IOException e) {
			log.debug("流读取失败！", e);
			throw e;
		}
	}

	/**
	 * 从流中读取对象。且返回的对象已转换为指定的“结果类”。
	 *
	 * @param cla
	 *            结果类
	 * @param in
	 *            输入流
	 * @param charset
	 *            使用该字符集进行读取文件
	 * @return 对象
	 * @throws IOException
	 *             IO异常
	 * @throws ClassNotFoundException
	 *             类没有找到异常
	 */
	public static <T extends Serializable> T readStream(final Class<T> cla, final InputStream in, final String charset)
			throws IOException, ClassNotFoundException {

		final T t;
		// Only the exact class String selects the text path. Anything else is read as a serialized
		// object.
		if (cla.equals(String.class)) {
			// 文本文件
			t = (T) FastFileReadWrite.readText(in, charset);
		} else {
			// Closing the ObjectInputStream closes the caller's stream too, while the text path
			// leaves it open.
			try (
					// 对象流
					final ObjectInputStream objectInputStream = new ObjectInputStream(in);
			) {
				// The cast is unchecked. A type mismatch shows up as a ClassCastException where
				// the caller uses the result, not here.
				t = (T) objectInputStream.readObject();
			}
		}

		return t;
	}

	/**
	 * 从放在指定路径的文件读取对象。且返回的对象已转换为指定的“结果类”。
	 *
	 * @param cla
	 *            结果类
	 * @param file
	 *            文件
	 * @param charset
	 *            使用该字符集进行读取文件
	 * @return 对象
	 * @throws IOException
	 *             IO异常
	 * @throws ClassNotFoundException
	 *             类没有找到异常
	 */
	public static <T extends Serializable> T readFile(final Class<T> cla, final File file, final String charset)
			throws IOException, ClassNotFoundException {
		try (
				final FileInputStream fileInputStream = new FileInputStream(file);
		) {
			return FastFileReadWrite.readStream(cla, fileInputStream, charset);
		}
	}

	/**
	 * 从放在指定路径的文件读取对象。且返回的对象已转换为指定的“结果类”。
	 *
	 * @param cla
	 *            结果类
	 * @param pathFileName
	 *            文件的路径与文件名
	 * @param charset
	 *            使用该字符集进行读取文件
	 * @return 对象
	 * @throws IOException
	 *             IO异常
	 * @throws ClassNotFoundException
	 *             类没有找到异常
	 */
	public static <T extends Serializable> T readFile(final Class<T> cla, final String pathFileName, final String charset)
			throws IOException, ClassNotFoundException {
		return FastFileReadWrite.readFile(cla, new File(pathFileName), charset);
	}

	/**
	 * 以项目运行的绝对路径，为基准路径，读取文件。
	 *
	 * @param cla
	 *            结果类
	 * @param pathFileName
	 *            文件的路径与文件名
	 * @param charset
	 *            使用该字符集进行读取文件
	 * @return 读取到的对象。
	 * @throws IOException
	 *             IO异常
	 * @throws ClassNotFoundException
	 *             类没有找到异常
	 */
	public static <T extends Serializable> T readFromRuntimePath(final Class<T> cla, final String pathFileName, final String charset)
			throws IOException, ClassNotFoundException {
		final File file = FastPath.joinPathsToFile(FastPath.PATH_RUNTIME, pathFileName);

		// 读取文件
		log.debug("生成的文件：{}", file);
		return FastFileReadWrite.readFile(cla, file, charset);
	}

	/**
	 * 从放在指定路径的文件读取文本。
	 *
	 * @param file
	 *            文件
	 * @param charset
	 *            读取文件的该字符集
	 * @return 文本
	 * @throws IOException
	 *             IO异常
	 * @throws ClassNotFoundException
	 *             类没有找到异常
	 */
	public static String readText(final File file, final String charset) throws IOException, ClassNotFoundException {
		// Routed through readFile, so ClassNotFoundException is declared even though the text path
		// cannot raise it.
		return FastFileReadWrite.readFile(String.class, file, charset);
	}

	/**
	 * 从放在指定路径的文件读取文本。
	 *
	 * @param pathFileName
	 *            文件的路径与文件名
	 * @param charset
	 *            读取文件的该字符集
	 * @return 读取的文本文件
	 * @throws IOException
	 *             IO异常
	 * @throws ClassNotFoundException
	 *             类没有找到异常
	 */
	public static String readText(final String pathFileName, final String charset) throws IOException, ClassNotFoundException {
		return FastFileReadWrite.readFile(String.class, pathFileName, charset);
	}

	/**
	 * 从放在指定路径的文件（UTF_8）读取文本。
	 *
	 * @param file
	 *            文件
	 * @return 文本
	 * @throws IOException
	 *             IO异常
	 * @throws ClassNotFoundException
	 *             类没有找到异常
	 */
	public static String readText(final File file) throws IOException, ClassNotFoundException {
		return FastFileReadWrite.readText(file, ENUM_CHARSET.UTF8.value);
	}

	/**
	 * 通过路径文件名读取通过UTF-8编码的文本字符串文件
	 *
	 * @param pathFileName
	 *            路径文件名
	 * @return 字符串
	 * @throws IOException
	 *             IO异常
	 * @throws ClassNotFoundException
	 *             没有找到类
	 */
	public static String readText(final String pathFileName) throws IOException, ClassNotFoundException {
		return FastFileReadWrite.readText(pathFileName, ENUM_CHARSET.UTF8.value);
	}

	/**
	 * 通过UTF-8去掉Bom读取字符串，如果用上面的函数读取，BOM会变成？
	 *
	 * @param file
	 *            要读取的文件
	 * @return 读取的文本文件
	 * @throws IOException
	 *             IO异常
	 */
	public static String readTextNoBom(final File file) throws IOException {
		// BOMInputStream built this way drops a leading UTF-8 BOM and passes other bytes through
		// unchanged.
		try (
				// 带有Bom的字符读取流
				BOMInputStream bomIn = new BOMInputStream(new FileInputStream(file))
		) {
			return FastFileReadWrite.readText(bomIn, ENUM_CHARSET.UTF8.value);// 读取结果
		}
	}

	/**
	 * 通过UTF-8去掉Bom读取字符串，如果用上面的函数读取，BOM会变成？
	 *
	 * @param pathFileName
	 *            路文件名
	 * @return 字符串
	 * @throws IOException
	 *             IO异常
	 */
	public static String readTextNoBom(final String pathFileName) throws IOException {
		return FastFileReadWrite.readTextNoBom(new File(pathFileName));
	}

	/**
	 * 读取文件最后一行记录
	 *
	 * @param file
	 *            文件
	 * @return 最后一行记录
	 * @throws IOException
	 *             IO异常
	 */
	public static String readLastLine(final File file) throws IOException {
		// An empty file returns the empty string.
		String lastLine = "";
		try (
				final RandomAccessFile rf = new RandomAccessFile(file, "r");
		) {
			final long len = rf.length();
			if (len != 0L) {
				// The last byte is never examined, so a trailing newline is ignored. For example,
				// "a\nb\n" checks index 2, then finds '\n' at index 1 and returns "b".
				long pos = len - 1;
				// If no newline appears before the last byte, the whole file is one line and is read
				// from its start. A one-byte file never enters the loop.
				while (pos > 0) {
					pos--;
					rf.seek(pos);

					if (rf.readByte() == '\n') {
						pos++;
						break;
					}
				}
				rf.seek(pos);
				lastLine = rf.readLine();
			}
		} catch (final FileNotFoundException e) {
			log.error("没有找到文件", e);
			throw e;
		} catch (final IOException e) {
			log.error("文件读取失败", e);
			throw e;
		}
		return lastLine;
	}

	/**
	 * 追加内容到文件末尾。
	 *
	 * @param file
	 *            追加内容的文件
	 * @param b
	 *            内容字节
	 * @throws IOException
	 *             IO异常
	 */
	public static void append(final File file, final byte[] b) throws IOException {

		try (
				final RandomAccessFile raf = new RandomAccessFile(file, "rw");
		) {
			// Seeking to the current length makes the write an append. Mode "rw" creates the file
			// if it does not exist.
			raf.seek(raf.length());
			raf.write(b);
		} catch (final IOException e) {
			log.error("追加内容失败! \n file:" + file, e);
			throw e;
		}
	}

	/**
	 * 该方法根据给定路径文件名读取文件，并返回文件的字节。
	 *
	 * @param pathFileName
	 *            路径文件名
	 * @return 字节码
	 * @throws IOException
	 *             IO异常
	 */
	public static byte[] getBytes(final String pathFileName) throws IOException {

		try (
				final FileInputStream in = new FileInputStream(pathFileName);
		) {
			// 读取全部字节
			return IOUtils.toByteArray(in);
		} catch (final IOException e) {
			log.error("读取：" + pathFileName + "，字节码时发生异常！", e);
			throw e;
		}
	}

	/**
	 * 该方法从给定的路径中获取该字节码，并将其转成一个字节输入流
	 *
	 * @param pathFileName
	 *            路径文件名
	 * @return 输入流
	 * @throws IOException
	 *             IO异常
	 */
	public static ByteArrayInputStream openByteArrayInputStream(final String pathFileName) throws IOException {
		final byte[] data = FastFileReadWrite.getBytes(pathFileName);
		return new ByteArrayInputStream(data);
	}

	/**
	 * Throwing here also blocks creation through reflection.
	 */
	private FastFileReadWrite() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}
