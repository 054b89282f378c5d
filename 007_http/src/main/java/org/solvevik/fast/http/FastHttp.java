/*
 * Sends GET and POST requests through HttpURLConnection and either returns the response body as
 * text, hands it to caller callbacks, or saves it to a file. Each public entry calls the private
 * send, which moves GET parameters into the query string. The private send then calls doSend,
 * which opens the connection, writes any POST body, runs a response callback and finally
 * disconnects. POST bodies are form-urlencoded when every value is simple, and multipart when any
 * value is a File or an InputStream. Responses are inflated from gzip or deflate, and the first
 * Set-Cookie values seen for a host go into the mate's cookie map and are sent on later requests
 * to that host. Overloads without a mate all use the single static MATE.
 */
package org.solvevik.fast.http;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.solvevik.fast.file.FastFile;
import org.solvevik.fast.file.FastPath;
import org.solvevik.fast.file.FastFileReadWrite;
import org.solvevik.fast.file.enums.ENUM_CHARSET;
import org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE;
import org.solvevik.fast.file.listener.FileWriteListener;
import org.solvevik.fast.http.enums.ENUM_METHOD;
import org.solvevik.fast.http.exception.UnSimpleObjectException;
import org.solvevik.fast.http.exception.UnexpectedResponseException;
import org.solvevik.fast.lambda.model.TryBiConsumer;
import org.solvevik.fast.lambda.model.TryBiFunction;
import org.solvevik.fast.lambda.model.TryConsumer;
import org.solvevik.fast.lambda.model.TryFunction;
import org.solvevik.fast.lambda.model.TryRunnable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 针对HttpURLConnection的简单封装<br>
 * 同时支持Get和Post两种方式<br>
 * 可以进行简单参数和二进制参数（文件）的上传，上传参数全部为Object，框架内会做判断和处理<br>
 */
public final class FastHttp {

    private static final Logger log = LoggerFactory.getLogger(FastHttp.class);

    /**
     * Dash pair that opens every multipart boundary line and, added again after the boundary,
     * marks the end of the body.
     */
    private static final String PREFIX = "--";

    /**
     * HTTP and multipart both need CRLF as the line terminator, not a bare newline.
     */
    private static final String LINE_END = "\r\n";

    /**
     * Single default mate used by every overload that takes no HttpMate, so all those calls read
     * and write cookies through this one instance.
     */
    private static final HttpMate MATE = HttpMate.builder().build();

    /**
     * 支持http-https全站HTTPS验证，使用系统默认证书校验
     *
     * @throws NoSuchAlgorithmException 获取HTTPS证书上下文失败
     * @throws KeyManagementException   设置HTTPS证书上下文失败
     */
    public static void registerDefaultSSLConfig() throws NoSuchAlgorithmException, KeyManagementException {

        SSLContext sc = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory load the platform's default trust store, so server
            // certificates are checked against the system CAs.
            tmf.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Wrapped so the method declares only its two checked exceptions.
            throw new KeyManagementException(e);
        }
        // Null key managers mean no client certificate is offered during the handshake.
        sc.init(null, tmf.getTrustManagers(), new SecureRandom());
        // Changes the JVM-wide default for every HttpsURLConnection created afterwards, not only
        // those opened by this class.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * 本方法支持上传二进制
     *
     * @param mate     {@link HttpMate}
     * @param method   {@link org.solvevik.fast.http.enums.ENUM_METHOD}
     * @param url      url地址
     * @param params   参数map
     * @param biFunction 响应处理方法函数接口，返回值为泛型
     * @param <T>      泛型
     * @return 泛型
     * @throws IOException I/O异常
     */
    private static <T> T send(HttpMate mate, ENUM_METHOD method, String url, Map<String, Object> params,
            TryBiFunction<HttpMate, HttpURLConnection, T> biFunction) throws IOException {

        // Only GET moves parameters into the URL; for POST the query stays empty and doSend writes
        // the parameters into the body instead.
        String query = ENUM_METHOD.GET == method ? toText(mate, params) : "";
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
            log.debug("请求地址：{}", url);
        }
        // new URL rejects a malformed address with MalformedURLException, an IOException, before
        // any connection is opened.
        return doSend(mate, method, new URL(url), params, biFunction);
    }

    /**
     * 本方法支持上传二进制
     *
     * @param mate    {@link HttpMate}
     * @param method  {@link org.solvevik.fast.http.enums.ENUM_METHOD}
     * @param url     url地址
     * @param params  参数map
     * @param success 成功后的方法函数接口，返回值为泛型
     * @param fail    业务失败后的方法函数接口，返回值为泛型
     * @param <T>     泛型
     * @return 泛型
     * @throws IOException I/O异常
     */
    public static <T> T send(HttpMate mate, ENUM_METHOD method, String url, Map<String, Object> params,
            TryFunction<InputStream, T> success, TryFunction<HttpURLConnection, T> fail)
            throws IOException {

        // The callback runs inside doSend after any POST body is written, so getResponseCode here
        // is what sends the request and reads the status.
        return send(mate, method, url, params, (httpMate, conn) -> {
            int code = conn.getResponseCode();
            log.debug("响应状态码：{}", code);
            // Only 302 is followed: the Location target is requested with the same method,
            // parameters and callbacks on a new connection, and this connection is disconnected
            // after the nested call returns.
            if (HttpURLConnection.HTTP_MOVED_TEMP == code) {
                String location = conn.getHeaderField("Location");
                return send(mate, method, location, params, success, fail);
            }
            if (HttpURLConnection.HTTP_OK == code) {
                // The success callback gets the decompressed body stream and must finish reading
                // it before returning, because doSend disconnects in its finally block.
                return success.apply(getFitInputStream(conn));
            } else {
                log.warn("服务器返回错误的状态：{}，请求地址：{}", code, url);
                // Any other status, including other 3xx codes, goes to fail with the still-open
                // connection so it can read the status and error stream.
                return fail.apply(conn);
            }
        });
    }

    /**
     * 本方法支持上传二进制
     *
     * @param mate   {@link HttpMate}
     * @param method {@link org.solvevik.fast.http.enums.ENUM_METHOD}
     * @param url    url地址
     * @param params 参数map
     * @return 返回正文
     * @throws IOException I/O异常
     */
    public static String send(HttpMate mate, ENUM_METHOD method, String url, Map<String, Object> params)
            throws IOException {

        // Success reads the whole body as text in the mate's charset, and failure always throws
        // UnexpectedResponseException, so the caller gets either the text or an exception.
        return send(mate, method, url, params, in -> FastFileReadWrite.readText(in, mate.getCharset()), conn -> {
            int code = conn.getResponseCode();
            String msg = conn.getResponseMessage();
            String content = null;
            // getErrorStream can return null when the server sent no error body; any exception
            // while reading is only logged at debug level, and content then stays null in the
            // thrown exception.
            try (InputStream in = conn.getErrorStream();) {
                content = FastFileReadWrite.readText(in, mate.getCharset());
            } catch (Exception e) {
                log.debug("读取错误信息失败！", e);
            }
            log.warn("请求失败！状态码：{}，错误信息：{}，错误内容：{}", code, msg, content);
            throw new UnexpectedResponseException(code, msg, content);
        });
    }

    /**
     * 本方法支持上传二进制
     *
     * @param method 请求方式
     * @param url    请求地址
     * @param params 参数集合
     * @return 响应文本
     */
    public static String send(ENUM_METHOD method, String url, Map<String, Object> params) throws IOException {

        // Uses the shared MATE, so its charset, timeout and cookie map apply.
        return send(MATE, method, url, params);
    }

    /**
     * 本方法支持上传二进制
     *
     * @param method  请求方式
     * @param url     请求地址
     * @param timeout 超时时间
     * @param charset 编码方式
     * @param params  参数集合
     * @return 响应文本
     */
    public static String send(ENUM_METHOD method, String url, int timeout, ENUM_CHARSET charset, Map<String, Object>
            params) throws IOException {

        // Builds a mate for this call only; doSend uses timeout as both the connect and the read
        // timeout in milliseconds, and charset decodes the response and encodes the parameters.
        HttpMate mate = HttpMate.builder().charset(charset.value).timeOut(timeout).build();
        return send(mate, method, url, params);
    }

    public static String sendGET(HttpMate mate, String url, Map<String, Object> params) throws IOException {

        return send(mate, ENUM_METHOD.GET, url, params);
    }

    public static String sendGET(String url, Map<String, Object> params) throws IOException {

        return send(MATE, ENUM_METHOD.GET, url, params);
    }

    public static String sendGET(String url) throws IOException {

        // Null parameters are allowed: toText treats a null map as empty, so the URL is sent
        // unchanged.
        return send(MATE, ENUM_METHOD.GET, url, null);
    }

    /**
     * 本方法支持上传二进制
     */
    public static String sendPOST(HttpMate mate, String url, Map<String, Object> params) throws IOException {

        return send(mate, ENUM_METHOD.POST, url, params);
    }

    /**
     * 本方法支持上传二进制
     */
    public static String sendPOST(String url, Map<String, Object> params) throws IOException {

        return send(MATE, ENUM_METHOD.POST, url, params);
    }

    /**
     * 本方法支持上传二进制
     *
     * @param mate     {@link HttpMate}
     * @param method   {@link org.solvevik.fast.http.enums.ENUM_METHOD}
     * @param url      url地址
     * @param params   参数map
     * @param path     保存文件夹地址
     * @param fileName 文件名/默认从请求头中获取文件名，获取不到则使用时间戳
     * @param listener 文件写入进度监听器
     * @param type     文件存在解决办法 见{@link org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE}
     * @return 文件
     * @throws IOException I/O异常
     */
    public static File download(@NonNull HttpMate mate, @NonNull ENUM_METHOD method, @NonNull String url, Map<String,
            Object> params, @NonNull String path, String fileName, FileWriteListener listener,
            @NonNull ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {

        if (mate == null) {
            throw new NullPointerException("mate");
        }
        if (method == null) {
            throw new NullPointerException("method");
        }
        if (url == null) {
            throw new NullPointerException("url");
        }
        if (path == null) {
            throw new NullPointerException("path");
        }
        if (type == null) {
            throw new NullPointerException("type");
        }
        // With a caller-given name, the existing-file check runs before any request, so a file
        // that type.isSkip accepts is returned without touching the network.
        if (StringUtils.isNotEmpty(fileName)) {
            File file = FastPath.joinPathsToFile(path, fileName);
            if (type.isSkip(file)) {
                return file;
            }
        }

        // The callback goes straight to the private send, so unlike the callback-based public send
        // a 302 is not followed here and ends in the IOException below.
        return send(mate, method, url, params, (httpMate, conn) -> {

            // For a non-200 response the error body is logged if it can be read, then an
            // IOException naming the URL is thrown; read failures are only logged so they never
            // replace that exception.
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                try (InputStream errorIn = conn.getErrorStream();) {
                    log.warn(conn.getResponseMessage());
                    String error = FastFileReadWrite.readText(errorIn, mate.getCharset());
                    log.warn(error);
                } catch (Exception e) {
                    log.warn("从响应中读取错误信息失败！", e);
                }
                throw new IOException("文件下载失败，请求：" + url);
            }

            // A null fileName means the name comes from the response, so the skip check is
            // repeated once the real target path is known.
            String name = fileName == null ? getFileNameByConnection(conn) : fileName;
            File file = FastPath.joinPathsToFile(path, name);

            if (type.isSkip(file)) {
                return file;
            }

            // The length is only looked up when there is a listener; getContentLength returns -1
            // when the server sends no length, so the listener can receive -1.
            Long length = null;
            if (listener != null) {
                length = (long) conn.getContentLength();
            }
            log.debug("开始下载文件：【{}】", file.getPath());
            // file is reassigned to createFile's result, and the write below targets that result.
            file = FastFile.createFile(file, type);
            try (InputStream inputStream = getFitInputStream(conn);) {
                // createFile has settled the type: the file is new and empty, or the one to append to
                return FastFileReadWrite.writeFile(file, length, inputStream, listener, ENUM_FILE_EXIST_SOLVE_TYPE.APPEND);
            } catch (IOException e) {

                // Logs the path and rethrows the same exception so the caller keeps the original
                // cause.
                log.warn("文件【{" + file.getPath() + "}】下载失败！");
                throw e;
            }
        });
    }

    /**
     * 本方法支持上传二进制
     *
     * @param method   {@link org.solvevik.fast.http.enums.ENUM_METHOD}
     * @param url      url地址
     * @param params   参数map
     * @param path     保存文件夹地址
     * @param fileName 文件名/默认从请求头中获取文件名，获取不到则使用时间戳
     * @param listener 文件写入进度监听器
     * @param type     文件存在解决办法 见{@link org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE}
     * @return 文件
     * @throws IOException I/O异常
     */
    public static File download(ENUM_METHOD method, String url, Map<String, Object> params, String path, String
            fileName, FileWriteListener listener, ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {

        // Same as the mate form, using the shared MATE.
        return download(MATE, method, url, params, path, fileName, listener, type);
    }

    /**
     * @param mate     {@link HttpMate}
     * @param url      url地址
     * @param params   参数map
     * @param path     保存文件夹地址
     * @param fileName 文件名/默认从请求头中获取文件名，获取不到则使用时间戳
     * @param listener 文件写入进度监听器
     * @param type     文件存在解决办法 见{@link org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE}
     * @return 文件
     * @throws IOException I/O异常
     */
    public static File downloadGET(HttpMate mate, String url, Map<String, Object> params, String path, String
            fileName, FileWriteListener listener, ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {

        return download(mate, ENUM_METHOD.GET, url, params, path, fileName, listener, type);
    }

    /**
     * @param url      url地址
     * @param params   参数map
     * @param path     保存文件夹地址
     * @param fileName 文件名/默认从请求头中获取文件名，获取不到则使用时间戳
     * @param listener 文件写入进度监听器
     * @param type     文件存在解决办法 见{@link org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE}
     * @return 文件
     * @throws IOException I/O异常
     */
    public static File downloadGET(String url, Map<String, Object> params, String path, String fileName,
            FileWriteListener listener, ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException {

        return downloadGET(MATE, url, params, path, fileName, listener, type);
    }

    /**
     * 通过HttpURLConnection获取文件名
     *
     * @param conn Http链接
     * @return Http链接中文件名
     */
    private static String getFileNameByConnection(HttpURLConnection conn) throws UnsupportedEncodingException {

        // Prefers the Content-Disposition header; without it the last segment of the URL's file
        // part is used.
        String name = conn.getHeaderField("Content-Disposition");
        if (StringUtils.isNotBlank(name)) {

            // HttpURLConnection hands back header bytes as ISO-8859-1 characters, so recovering
            // those bytes and decoding them with the platform default charset turns a name sent as
            // raw UTF-8 into readable text when that default is UTF-8.
            name = new String(name.getBytes(ENUM_CHARSET.ISO88591.value));
            // 去掉其后的参数与引号，且只取文件名，不带服务器给出的路径，文件只存入保存文件夹
            name = StringUtils.strip(StringUtils.substringBefore(name.substring(name.indexOf("=") + 1), ";").trim(), "\"");
            // Example: attachment; filename="dir/report.pdf"; size=10 gives "dir/report.pdf"
            // between the first '=' and the next ';', then report.pdf after quote stripping and
            // getName; a header with no '=' keeps its text before the first ';', such as
            // attachment.
            name = new File(name).getName();
        } else {

            name = conn.getURL().getFile();
            name = name.substring(name.lastIndexOf("/") + 1);
        }
        // Blank names and the entries . and .. fall back to the current time in milliseconds, so
        // the target is neither the save folder itself nor its parent.
        if (StringUtils.isBlank(name) || StringUtils.equalsAny(name, ".", "..")) {

            name = String.valueOf(System.currentTimeMillis());
        }
        return name;
    }

    /**
     * 实际执行请求动作，根据method操作
     *
     * @param mate {@link HttpMate}
     * @param url  请求地址
     * @param biFunction {@link org.solvevik.fast.lambda.model.TryBiFunction}
     * @param <T>  泛型
     * @return 泛型
     * @throws IOException I/O异常
     */
    private static <T> T doSend(HttpMate mate, ENUM_METHOD method, URL url, Map<String, Object> params,
            TryBiFunction<HttpMate, HttpURLConnection, T> biFunction) throws IOException {

        // bornConnection adds User-Agent, the optional referer and any cookie stored for the host.
        HttpURLConnection conn = bornConnection(mate, url);
        //设置支持gzip deflate
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
        conn.setRequestMethod(method.value);
        // The same mate timeout bounds connecting and each read; doComplexPost sets the read
        // timeout again to that same value.
        conn.setConnectTimeout(mate.getTimeOut());
        conn.setReadTimeout(mate.getTimeOut());
        // The POST body has to be written before the callback asks for the response code, since
        // that call sends the request.
        if (ENUM_METHOD.POST == method) {
            doPost(mate, conn, params);
        }

        try {
            // Cookies are stored only when the callback returns normally; if it throws, doCookie
            // is skipped but the finally block still disconnects.
            T t = biFunction.apply(mate, conn);

            doCookie(mate, conn);
            return t;
        } finally {
            // Because the disconnect follows the callback, any stream the callback received is
            // unusable once it has returned.
            conn.disconnect();
        }
    }

    /**
     * 进行gzip等压缩流的适配
     *
     * @param conn HttpURLConnection
     * @return 输入流 {@link InputStream}
     * @throws IOException I/O异常
     */
    private static InputStream getFitInputStream(HttpURLConnection conn) throws IOException {

        // Buffering adds mark and reset support, which isZlib needs to look at the first two bytes
        // without consuming them.
        InputStream in = new BufferedInputStream(conn.getInputStream());
        String encoding = conn.getContentEncoding();
        if ("gzip".equalsIgnoreCase(encoding)) {
            log.debug("以gzip流解析");
            in = new GZIPInputStream(in);
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            // HTTP deflate bodies arrive either zlib-wrapped or as raw deflate data; an Inflater
            // with nowrap true reads raw data, so nowrap is set only when no zlib header is found.
            log.debug("以deflate流解析");
            in = new InflaterInputStream(in, new Inflater(!isZlib(in)));
        } else if ("application/octet-stream".equalsIgnoreCase(conn.getContentType()) && isZlib(in)) {
            // A binary body not labelled as compressed is still inflated when it starts with a
            // zlib header.
            log.debug("以Inflater流解析");
            in = new InflaterInputStream(in, new Inflater());
        } else {
            // Any other encoding, or none, passes the buffered stream through unchanged.
            log.debug("以原始流解析");
        }
        return in;
    }

    /**
     * 流是否以zlib头开始（压缩方式为8，且头两个字节可被31整除），只查看不读走
     *
     * @param in 支持mark的输入流
     * @return 是否为zlib流
     * @throws IOException I/O异常
     */
    private static boolean isZlib(InputStream in) throws IOException {

        // Marking before the reads lets reset return both bytes to the stream for the real
        // decoder.
        in.mark(2);
        int cmf = in.read();
        int flg = in.read();
        in.reset();
        // Example: 0x78 0x9C gives 0x78 & 0x8F = 8 and 0x789C = 30876 = 31 × 996, so it counts as
        // zlib; with fewer than two bytes read returns -1, and -1 & 0x8F is 0x8F, so it does not.
        return (cmf & 0x8F) == 8 && ((cmf << 8) | flg) % 31 == 0;
    }

    /**
     * 处理Cookie会话保持
     * 若HttpMate的cookies中尚无该host项，则将response中Set-Cookie项的内容级联后存入
     *
     * @param mate mate
     * @param conn conn
     */
    private static void doCookie(HttpMate mate, HttpURLConnection conn) {

        // Cookies are keyed by host alone, so requests to any port or path on that host share
        // them.
        String host = conn.getURL().getHost();
        // computeIfAbsent leaves an existing entry untouched, so later Set-Cookie headers never
        // replace the first stored value for a host; returning null stores nothing, which lets a
        // later response try again.
        mate.getCookies().computeIfAbsent(host, (url) -> {
            StringBuilder sessionUID;
            // When the header map gives no list under Set-Cookie, the single-value getHeaderField
            // lookup is tried instead, and that value gets no trailing ';'.
            List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
            sessionUID = new StringBuilder();
            if (CollectionUtils.isEmpty(cookies)) {
                String cookie = conn.getHeaderField("Set-Cookie");
                if (StringUtils.isNotBlank(cookie)) {
                    sessionUID.append(pickCookie(cookie));
                }
            } else {
                // Each cookie adds only its name=value part plus ';': a=1; Path=/ and b=2;
                // HttpOnly become a=1;b=2;.
                for (String cookie : cookies) {
                    sessionUID.append(pickCookie(cookie)).append(";");
                }
            }

            // An empty builder returns null, so nothing is recorded for the host.
            if (sessionUID.length() > 0) {

                log.debug("[{}]：已保存Cookie", host);
                return sessionUID.toString();
            } else {
                return null;
            }
        });
    }

    private static String pickCookie(String cookie) {

        // Keeps the text before the first ';', dropping attributes such as Path or Expires; a
        // cookie with no ';' is kept whole.
        return cookie.split(";")[0];
    }

    /**
     * 生成HttpURLConnection，并包装mate中的参数
     *
     * @param mate mate
     * @param url  连接地址
     * @return HttpURLConnection
     * @throws IOException I/O异常
     */
    private static HttpURLConnection bornConnection(HttpMate mate, URL url) throws IOException {

        // The connection is only configured here; nothing is sent until a body is written or the
        // response is requested.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("User-Agent", mate.getUserAgent());
        // The referer header is set only when the mate's Optional holds a value.
        mate.getReferer().ifPresent((it) -> conn.setRequestProperty("referer", it));
        //cookie会话保持
        String cookie = mate.getCookies().get(url.getHost());
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }

        return conn;
    }

    /**
     * 处理post参数，按简单参数与二进制参数分别提交
     *
     * @param mate   mate
     * @param conn   HttpURLConnection
     * @param params 参数map
     * @throws IOException IO异常
     */
    private static void doPost(HttpMate mate, HttpURLConnection conn, Map<String, Object> params) throws IOException {

        // Output is enabled for every POST, even with no parameters, in which case no body is
        // written.
        conn.setDoOutput(true);
        if (MapUtils.isNotEmpty(params)) {
            Map<String, Object> simpleParams = new HashMap<>();
            Map<String, Object> fileParams = new HashMap<>();
            params.forEach((name, value) -> {
                // 集合与数组按其元素的类型分类
                Class<?> clazz = value.getClass();
                // Collections are classified by their first element, and an empty one counts as
                // String; arrays use their component type, so File[] is binary and String[] is
                // simple. A null value already fails at getClass above with NullPointerException.
                if (value instanceof Collection) {
                    clazz = ((Collection<?>) value).stream().findFirst().map(Object::getClass).orElse(String.class);
                } else if (clazz.isArray()) {
                    clazz = clazz.getComponentType();
                }
                // A File or InputStream-typed value makes the request multipart; simple means
                // Spring's simple value types such as primitives, wrappers, strings, enums and
                // dates, and anything else throws UnSimpleObjectException before any body is
                // written.
                if (isBinaryParam(clazz)) {
                    fileParams.put(name, value);
                } else if (BeanUtils.isSimpleValueType(clazz)) {
                    simpleParams.put(name, value);
                } else {
                    throw new UnSimpleObjectException(clazz);
                }
            });

            // When any binary value is present, the simple values also go into the multipart body.
            if (fileParams.isEmpty()) {
                doSimplePost(mate, conn, simpleParams);
            } else {
                doComplexPost(mate, conn, simpleParams, fileParams);
            }
        }
    }

    /**
     * 处理简单普通的post参数
     *
     * @param mate         {@link HttpMate}
     * @param conn         HttpURLConnection
     * @param simpleParams 简单post参数map
     * @throws IOException I/O异常
     */
    private static void doSimplePost(HttpMate mate, HttpURLConnection conn, Map<String, Object> simpleParams)
            throws IOException {

        // Builds the same name=encoded-value pairs joined by & as a GET query; a blank result
        // writes no body and sets no content headers.
        String params = toText(mate, simpleParams);
        if (StringUtils.isNotBlank(params)) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset; the values were already URL-encoded with
            // the mate charset.
            os.write(params.getBytes());
            // Closing the stream completes the body before the callback asks for the response.
            os.close();
        }
    }

    /**
     * 处理复杂的post参数
     *
     * @param mate         {@link HttpMate}
     * @param conn         HttpURLConnection
     * @param simpleParams 简单post参数map
     * @param binaryParams 二进制post参数map
     * @throws IOException I/O异常
     */
    private static void doComplexPost(HttpMate mate, HttpURLConnection conn, Map<String, Object> simpleParams,
            Map<String, Object> binaryParams) throws IOException {

        // A random UUID gives a boundary that is very unlikely to appear inside any part's
        // content.
        String boundary = UUID.randomUUID().toString();
        conn.setReadTimeout(mate.getTimeOut());
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Charset", mate.getCharset());
        conn.setRequestProperty("connection", "keep-alive");
        // The boundary declared here must match the --boundary lines that handleText and
        // handleBinary write.
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

        // The stream is flushed at the end but not closed here; the callback in doSend reads the
        // response afterwards.
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());

        // All text parts are built in one buffer and written in the mate charset before any file
        // part, so text fields come before files in the body.
        if (!simpleParams.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // Collection and array values produce one part per element, all under the same name.
            simpleParams.forEach((TryBiConsumer<String, Object>) (name, value) -> valueClassify(value, () -> handleText(mate,
                    builder, boundary, name, value), () -> handleTextByStream(mate, builder, boundary, name,
                    ((Collection<Object>) value).stream()), () -> handleTextByStream(mate, builder, boundary, name,
                    Stream.of((Object[]) value))));
            out.write(builder.toString().getBytes(mate.getCharset()));
        }

        if (!binaryParams.isEmpty()) {
            // This builder holds only one part header at a time; handleBinary writes and clears it
            // before streaming each file.
            StringBuilder builder = new StringBuilder();

            binaryParams.forEach((TryBiConsumer<String, Object>) (name, value) -> valueClassify(value, () -> handleBinary(mate,
                    builder, boundary, out, name, value), () -> handleBinaryByStream(mate, builder, boundary, out,
                    name, ((Collection<Object>) value).stream()), () -> handleBinaryByStream(mate, builder, boundary,
                    out, name, Stream.of((Object[]) value))));
        }
        // The closing delimiter ends the multipart body: boundary abc gives --abc-- followed by
        // CRLF.
        byte[] endData = ((PREFIX + boundary + PREFIX + LINE_END).getBytes());
        out.write(endData);
        out.flush();
    }

    private static String getFileName(Object file) {

        // File parts keep the file's own name; InputStream parts get the current time in
        // milliseconds as their filename.
        if (file instanceof File) {

            return ((File) file).getName();
        }
        return String.valueOf(System.currentTimeMillis());
    }

    private static InputStream toInputStream(Object value) throws FileNotFoundException {

        // A passed-in InputStream is returned as is, and handleBinary later closes it; a File is
        // opened here, and FileNotFoundException is thrown if it cannot be opened.
        if (value instanceof InputStream) {
            return (InputStream) value;
        } else if (value instanceof File) {
            return new FileInputStream((File) value);
        } else {
            throw new IllegalArgumentException(value.getClass() + "无法转换为InputStream");
        }
    }

    private static boolean isBinaryParam(Class<?> clazz) {

        // Any InputStream subtype counts, but for files only the exact class File does.
        return InputStream.class.isAssignableFrom(clazz) || File.class.equals(clazz);
    }

    /**
     * 处理binaryParams中的一项二进制参数
     *
     * @param mate     {@link HttpMate}
     * @param builder  builder
     * @param boundary 边界符
     * @param out      输出流
     * @param name     参数name
     * @param value    参数value
     * @throws IOException I/O异常
     */
    private static void handleBinary(HttpMate mate, StringBuilder builder, String boundary, OutputStream out,
            String name, Object value) throws IOException {

        // Part layout: the --boundary line, Content-Disposition with name and filename, an
        // octet-stream Content-Type, a blank line, the raw bytes, then CRLF before the next
        // boundary.
        builder.append(PREFIX + boundary).append(LINE_END);
        builder.append("Content-Disposition: form-data; name=\"").append(name).append("\"; " + "filename=")
                .append("\"").append(getFileName(value)).append("\"").append(LINE_END);
        builder.append("Content-Type: application/octet-stream; charset=").append(mate.getCharset());
        builder.append(LINE_END).append(LINE_END);

        // Header bytes use the platform default charset, unlike text parts, which use the mate
        // charset; clearing the builder lets the next element reuse it without repeating this
        // header.
        out.write(builder.toString().getBytes());
        builder.delete(0, builder.length());

        InputStream in = toInputStream(value);
        FastFileReadWrite.transfer(in, out);
        // The input is closed after its bytes are copied, including a stream the caller supplied.
        in.close();
        out.write(LINE_END.getBytes());
    }

    /**
     * 处理binaryParams中的一项多文件二进制参数
     *
     * @param mate     {@link HttpMate}
     * @param builder  builder
     * @param boundary 边界符
     * @param out      输出流
     * @param name     参数name
     * @param stream   多二进制文件对应的stream
     */
    private static void handleBinaryByStream(HttpMate mate, StringBuilder builder, String boundary, OutputStream out, String name, Stream<Object> stream) {

        // Each element becomes its own file part under the same parameter name, in stream order.
        stream.forEach((TryConsumer<Object>) value -> {
            handleBinary(mate, builder, boundary, out, name, value);
        });
    }

    private static void handleText(HttpMate mate, StringBuilder builder, String boundary, String name, Object value) throws UnsupportedEncodingException {

        // Text part layout: the boundary line, Content-Disposition with only the name, text/plain
        // and 8bit transfer headers, a blank line, value.toString(), then CRLF.
        builder.append(PREFIX + boundary).append(LINE_END);
        builder.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
        builder.append("Content-Type: text/plain; charset=").append(mate.getCharset()).append(LINE_END);
        builder.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
        builder.append(LINE_END);
        builder.append(value);
        builder.append(LINE_END);
    }

    private static void handleTextByStream(HttpMate mate, StringBuilder builder, String boundary, String name, Stream<Object> stream) {

        stream.forEach((TryConsumer<Object>) value -> {
            handleText(mate, builder, boundary, name, value);
        });
    }

    /**
     * Used both for GET queries and for simple POST bodies; a null or empty map gives an empty
     * string. Example: {a=x y, b=[1,2]} gives a=x+y&b=1&b=2, in the map's iteration order.
     */
    private static String toText(HttpMate mate, Map<String, Object> params) {

        if (MapUtils.isNotEmpty(params)) {
            List<String> tail = new ArrayList<>();
            params.forEach((TryBiConsumer<String, Object>) (name, value) -> valueClassify(value, () -> handleText(mate, tail,
                    name, value), () -> handleTextByStream(mate, tail, name, ((Collection<Object>) value).stream()),
                    () -> handleTextByStream(mate, tail, name, Stream.of((Object[]) value))));
            return String.join("&", tail);
        }
        return "";
    }

    private static void handleTextByStream(HttpMate mate, List<String> tail, String name, Stream<Object> stream) {
        stream.forEach((TryConsumer<Object>) value -> {
            handleText(mate, tail, name, value);
        });
    }

    private static void handleText(HttpMate mate, List<String> tail, String name, Object value) throws UnsupportedEncodingException {

        // Each single value or element must itself be a simple type, else UnSimpleObjectException
        // is thrown; only the value is URL-encoded in the mate charset, and the name is used as
        // given.
        if (BeanUtils.isSimpleValueType(value.getClass())) {
            tail.add(name + "=" + URLEncoder.encode(value.toString(), mate.getCharset()));
        } else {
            throw new UnSimpleObjectException(value.getClass());
        }
    }

    /**
     * 分割并执行参数中的值，分别支持单值，集合，数组值的参数设定
     *
     * @param value            文本或二进制值
     * @param simpleRunnable   单值方法
     * @param collectionRunnable 集合类值方法
     * @param arrayRunnable    数组类值方法
     */
    private static void valueClassify(Object value, TryRunnable simpleRunnable, TryRunnable collectionRunnable,
            TryRunnable arrayRunnable) throws Exception {

        // Collections are checked before arrays, and anything else, including a Map, runs the
        // single-value action; a null value reaches getClass and throws NullPointerException.
        if (value instanceof Collection) {
            collectionRunnable.tryRun();
        } else if (value.getClass().isArray()) {
            arrayRunnable.tryRun();
        } else {
            simpleRunnable.tryRun();
        }
    }

}
