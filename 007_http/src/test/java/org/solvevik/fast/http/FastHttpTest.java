/*
 * Starts an in-process JDK HttpServer on a loopback port once per class and stops it afterwards.
 * Its single handler echoes the request as one pipe-separated line and, depending on the path,
 * also sets a status code, redirect, cookie, compressed body or download headers. Each test calls
 * the client helpers against this server and splits the echo to check the results. The checks
 * cover parameter encoding for GET, form POST and multipart, redirect, decompression, cookie and
 * error handling, download file naming and the file-exists modes. The last test replaces the
 * JVM-wide TLS defaults.
 */
package org.solvevik.fast.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.solvevik.fast.file.enums.ENUM_CHARSET;
import org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE;
import org.solvevik.fast.file.listener.FileWriteListener;
import org.solvevik.fast.http.enums.ENUM_METHOD;
import org.solvevik.fast.http.exception.UnSimpleObjectException;
import org.solvevik.fast.http.exception.UnexpectedResponseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FastHttpTest {

    /**
     * Shared by all tests of the class; base is derived from the port actually bound.
     */
    private static HttpServer server;
    private static String base;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 leaves the queue length to the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" receives every path, and handle branches on the path itself.
        server.createContext("/", FastHttpTest::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * The request body is read fully before any answer is sent. The echo is built first and is
     * then replaced for compressed and file paths.
     */
    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            for (int b; (b = in.read()) != -1;) {
                body.write(b);
            }
        }
        // Field order is method, raw query, User-Agent, referer, Cookie, Content-Type, body, which
        // gives indices 0 to 6. A missing query or header is concatenated as the text "null".
        byte[] answer = (ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                + ex.getRequestHeaders().getFirst("User-Agent") + "|" + ex.getRequestHeaders().getFirst("referer") + "|"
                + ex.getRequestHeaders().getFirst("Cookie") + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
                + body.toString("UTF-8")).getBytes("UTF-8");
        int code = 200;
        if (path.startsWith("/status/")) {
            // "/status/" has 8 characters, so for /status/404 substring(8) gives "404" and the
            // response code becomes 404.
            code = Integer.parseInt(path.substring(8));
        } else if (path.equals("/redirect")) {
            ex.getResponseHeaders().add("Location", "/echo");
            code = 302;
        } else if (path.equals("/cookie")) {
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
        } else if (path.equals("/gzip") || path.equals("/deflate")) {
            boolean gzip = path.equals("/gzip");
            // Dropping the leading slash turns the path into the header value, either "gzip" or
            // "deflate".
            ex.getResponseHeaders().add("Content-Encoding", path.substring(1));
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            // The true flag makes the Deflater write raw deflate data without the zlib wrapper.
            // The compressed payload is the path itself, so a correct client decodes it back to
            // "/gzip" or "/deflate".
            try (OutputStream out = gzip ? new GZIPOutputStream(packed) : new DeflaterOutputStream(packed, new Deflater(9, true))) {
                out.write(path.getBytes());
            }
            answer = packed.toByteArray();
        } else if (path.startsWith("/file/")) {
            answer = "file content".getBytes();
            if (path.equals("/file/attach")) {
                ex.getResponseHeaders().add("Content-Disposition", "attachment;filename=named.txt");
            } else if (path.equals("/file/quoted")) {
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"docs/quoted name.txt\"; size=12");
            }
        }
        // Only /file/bin is sent as binary. It also has no Content-Disposition, so the download
        // must name its file some other way.
        ex.getResponseHeaders().add("Content-Type", path.equals("/file/bin") ? "application/octet-stream" : "text/plain");
        // A length of -1 tells the server the 302 answer has no body, and any other code sends
        // exactly answer.length bytes.
        ex.sendResponseHeaders(code, code == 302 ? -1 : answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(code == 302 ? new byte[0] : answer);
        }
    }

    private static String[] parts(String answer) {
        // A limit of -1 keeps trailing empty fields, so index 6 exists even when the body is
        // empty.
        return answer.split("\\|", -1);
    }

    /**
     * Decodes the whole query before splitting on "&" and collects the pairs into a set, so the
     * parameter order produced by the HashMap does not matter.
     */
    private static HashSet<String> decodedPairs(String raw, String charset) throws IOException {
        return new HashSet<>(Arrays.asList(URLDecoder.decode(raw, charset).split("&")));
    }

    @Test
    public void sendsAndReads() throws IOException {
        // With no parameters no query is sent, so the echoed query field is the text "null".
        assertEquals("null", parts(FastHttp.sendGET(base + "/echo"))[1]);

        Map<String, Object> params = new HashMap<>();
        params.put("s", "中文 x");
        params.put("n", 5);
        params.put("l", Arrays.asList("a", "b"));
        params.put("arr", new String[] { "c" });
        String[] get = parts(FastHttp.sendGET(base + "/echo", params));
        assertEquals("GET", get[0]);
        // A list or array value is expected to turn into one pair per element under the same name,
        // as with "l=a" and "l=b".
        assertEquals(new HashSet<>(Arrays.asList("s=中文 x", "n=5", "l=a", "l=b", "arr=c")), decodedPairs(get[1], "UTF-8"));
        // The parameters are appended to an existing query with "&" instead of replacing it.
        assertEquals("z=0&n=5", parts(FastHttp.sendGET(base + "/echo?z=0", singletonParams("n", 5)))[1]);

        String[] post = parts(FastHttp.sendPOST(base + "/echo", singletonParams("a", "1 2")));
        assertEquals("POST", post[0]);
        assertEquals("application/x-www-form-urlencoded", post[5]);
        // The form body is expected to encode the space as "+".
        assertEquals("a=1+2", post[6]);
        assertEquals(decodedPairs(get[1], "UTF-8"), decodedPairs(parts(FastHttp.sendPOST(base + "/echo", params))[6], "UTF-8"));
        assertEquals("a=1", parts(FastHttp.send(ENUM_METHOD.POST, base + "/echo", 5000, ENUM_CHARSET.UTF8, singletonParams("a", 1)))[6]);

        // The mate's GBK charset makes "中" percent-encode as two GBK bytes instead of three UTF-8
        // bytes.
        HttpMate mate = HttpMate.builder().charset("GBK").userAgent("tester").referer("http://ref").build();
        String[] mated = parts(FastHttp.send(mate, ENUM_METHOD.GET, base + "/echo", singletonParams("c", "中")));
        assertEquals("c=%D6%D0", mated[1]);
        assertEquals("tester", mated[2]);
        assertEquals("http://ref", mated[3]);
    }

    private static Map<String, Object> singletonParams(String name, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(name, value);
        return params;
    }

    @Test
    public void followsRulesOfTheAnswer() throws IOException {
        // The 302 is followed to /echo, whose answer starts with the method of the repeated
        // request.
        assertEquals("GET", parts(FastHttp.sendGET(base + "/redirect"))[0]);
        assertEquals("/gzip", FastHttp.sendGET(base + "/gzip"));
        assertEquals("/deflate", FastHttp.sendGET(base + "/deflate"));

        // The same mate is used for both calls, so the cookie set by /cookie is expected to come
        // back on the next request. The regex allows an optional trailing semicolon.
        HttpMate mate = HttpMate.builder().build();
        FastHttp.sendGET(mate, base + "/cookie", null);
        assertTrue(parts(FastHttp.sendGET(mate, base + "/echo", null))[4].matches("sid=abc;?"));

        // Both a 4xx and a 5xx answer are expected to raise UnexpectedResponseException carrying
        // the code.
        for (int code : new int[] { 404, 500 }) {
            try {
                FastHttp.sendGET(base + "/status/" + code);
                fail();
            } catch (UnexpectedResponseException e) {
                assertEquals(code, e.getCode());
            }
        }
        // Every method, GET included, is expected to reject a parameter value that is not a simple
        // type, naming its class in the message.
        for (ENUM_METHOD method : ENUM_METHOD.values()) {
            try {
                FastHttp.send(method, base + "/echo", singletonParams("bean", new Object()));
                fail();
            } catch (UnSimpleObjectException expected) {
                assertTrue(expected.getMessage().contains("java.lang.Object"));
            }
        }
    }

    @Test
    public void uploadsFiles() throws IOException {
        File file = tmp.newFile("up.txt");
        Files.write(file.toPath(), "file body".getBytes());
        Map<String, Object> params = new HashMap<>();
        params.put("f", file);
        // A File, a File array or an InputStream among the parameters is expected to switch the
        // POST to multipart, with the plain string sent as its own part.
        params.put("in", new ByteArrayInputStream("stream body".getBytes()));
        params.put("t", "he llo 中文");
        params.put("fs", new File[] { file });
        String[] answer = parts(FastHttp.sendPOST(base + "/echo", params));
        assertTrue(answer[5].startsWith("multipart/form-data;boundary="));
        String body = answer[6];
        assertTrue(body, body.contains("name=\"f\"; filename=\"up.txt\"\r\nContent-Type: application/octet-stream; charset=UTF-8\r\n\r\nfile body\r\n"));
        assertTrue(body, body.contains("name=\"in\"; filename="));
        assertTrue(body, body.contains("\r\n\r\nstream body\r\n"));
        assertTrue(body, body.contains("name=\"t\"\r\n"));
        assertTrue(body, body.contains("\r\n\r\nhe llo 中文\r\n"));
        assertTrue(body, body.contains("name=\"fs\"; filename=\"up.txt\""));
        // "multipart/form-data;boundary=" is 29 characters long, so substring(29) is the boundary,
        // and the body must end with the closing delimiter "--boundary--".
        assertTrue(body, body.endsWith("--" + answer[5].substring(29) + "--\r\n"));
    }

    @Test
    public void downloadsToFile() throws IOException {
        String dir = tmp.getRoot().getPath();
        // With no file name given, the name is expected to come from the Content-Disposition
        // filename.
        File named = FastHttp.downloadGET(base + "/file/attach", null, dir, null, null, ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE);
        assertEquals(new File(dir, "named.txt"), named);
        assertEquals("file content", new String(Files.readAllBytes(named.toPath())));
        // The quoted filename contains a directory part, but the file is expected directly in dir
        // under only the last segment.
        File quoted = FastHttp.downloadGET(base + "/file/quoted", null, dir, null, null, ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE);
        assertEquals(new File(dir, "quoted name.txt"), quoted);
        File bin = FastHttp.downloadGET(base + "/file/bin", null, dir, null, null, ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE);
        assertEquals("file content", new String(Files.readAllBytes(bin.toPath())));

        List<String> calls = new ArrayList<>();
        FileWriteListener listener = new FileWriteListener() {
            @Override
            public boolean beforeExecute(Long length, InputStream inputStream, OutputStream outputStream) {
                // The listener only records calls. 12 is the byte length of "file content", taken
                // from the response.
                calls.add("before:" + length);
                return true;
            }

            @Override
            public boolean executing(Long length, long count) {
                return true;
            }

            @Override
            public void afterExecute() {
                calls.add("after");
            }

            @Override
            public void fail(IOException e) {
                calls.add("fail");
            }

            @Override
            public void success() {
                calls.add("success");
            }
        };
        // Neither the headers nor the file name argument supply a name, so the URL's last path
        // segment gives "a.txt".
        File byUrl = FastHttp.download(ENUM_METHOD.POST, base + "/file/a.txt", singletonParams("p", 1), dir, null, listener,
                ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE);
        assertEquals("a.txt", byUrl.getName());
        // Expected order is before, success, after; executing is not recorded, so its calls do not
        // appear.
        assertEquals(Arrays.asList("before:12", "success", "after"), calls);

        // Replacing the content with "old" makes each following mode visible: SKIP keeps it,
        // APPEND adds after it, and RENAME leaves it alone.
        Files.write(byUrl.toPath(), "old".getBytes());
        assertEquals(byUrl, FastHttp.downloadGET(base + "/file/a.txt", null, dir, "a.txt", null, ENUM_FILE_EXIST_SOLVE_TYPE.SKIP));
        assertEquals("old", new String(Files.readAllBytes(byUrl.toPath())));
        FastHttp.downloadGET(base + "/file/a.txt", null, dir, "a.txt", null, ENUM_FILE_EXIST_SOLVE_TYPE.APPEND);
        assertEquals("oldfile content", new String(Files.readAllBytes(byUrl.toPath())));
        Files.write(byUrl.toPath(), "old".getBytes());
        File renamed = FastHttp.downloadGET(base + "/file/a.txt", null, dir, "a.txt", null, ENUM_FILE_EXIST_SOLVE_TYPE.RENAME_APPEND_INDEX);
        assertEquals("a (2).txt", renamed.getName());
        assertEquals("file content", new String(Files.readAllBytes(renamed.toPath())));

        // An error status is expected to throw before any target file is created.
        try {
            FastHttp.downloadGET(base + "/status/404", null, dir, "x.txt", null, ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE);
            fail();
        } catch (IOException expected) {
            assertFalse(new File(dir, "x.txt").exists());
        }
    }

    @Test
    public void registersTlsSettings() throws Exception {
        // registerDefaultSSLConfig changes JVM-wide defaults on HttpsURLConnection, so the new
        // factory affects every later HTTPS connection in this JVM.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        FastHttp.registerDefaultSSLConfig();
        assertNotSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
        // The default hostname verifier is expected to answer like UnVerifyHostnameVerifier for
        // the same host.
        assertEquals(HttpsURLConnection.getDefaultHostnameVerifier().verify("127.0.0.1", null),
                new UnVerifyHostnameVerifier().verify("127.0.0.1", null));
    }
}
