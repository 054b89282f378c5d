/*
 * Renders FreeMarker templates either into a String or into files and output streams. Overloads
 * wrap a single key/value pair into a map or fall back to one shared default Configuration held by
 * a FreemarkerMate instance. Every rendering path ends in fill(Configuration, String, Object) or
 * the six-parameter write. Static fields must initialize in declaration order: the default version
 * before the default instance, and that instance before the wrapper taken from its configuration.
 * The class also registers shared variables and unwraps template models back into Java objects.
 */
package org.solvevik.fast.freemarker;

import freemarker.cache.TemplateLoader;
import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.SneakyThrows;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.Assert;
import org.solvevik.fast.file.FastFile;
import org.solvevik.fast.file.enums.ENUM_CHARSET;
import org.solvevik.fast.file.enums.ENUM_FILE_EXIST_SOLVE_TYPE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/** freemarker工具类 */
public final class FastFreemarker {

    private static final Logger log = LoggerFactory.getLogger(FastFreemarker.class);

    //应用的模板版本
    private static Version defaultFreemarkerVersion = Configuration.VERSION_2_3_0;

    //缓存扩展模板实例
    private static final Map<Class<? extends TemplateModel>, TemplateModel> CACHE_TEMPLATE_MODEL =
        new HashMap<>();

    //内部实例
    private static final FreemarkerMate DEFAULT_INSTANCE = new FreemarkerMate();

    //内部动态环境类
    public static final Class<?> CLASS_ENVIRONMENT = initClassEnvironment();

    //内部动态空类
    public static final Class<?> CLASS_EMPTY_VALUE = initClassEmptyValue();

    //内部模板包装器
    private static final BeansWrapper BEANS_WRAPPER =
        ((BeansWrapper) getDefaultConfig().getObjectWrapper());

    private FastFreemarker() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    //--------------------------------------------------------------------------------
    // 内置锻造铺
    //--------------------------------------------------------------------------------

    public static String fill(String path, Object data) throws IOException, TemplateException {
        return fill(getDefaultConfig(), path, data);
    }

    public static String fill(String path, String key, Object value)
        throws IOException, TemplateException {
        return fill(getDefaultConfig(), path, key, value);
    }

    /*
     * 锻造属性
     *
     * @param config
     * @param path
     * @param key
     * @param value
     */
    public static String fill(Configuration config, String path, String key, Object value)
        throws IOException, TemplateException {

        // Wraps the single pair so the template sees it as a top-level variable, e.g. key user
        // lets the template read ${user}.
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return fill(config, path, data);
    }

    /*
     * 锻造魔法属性
     *
     * @param data 魔法锦囊
     */
    public static String fill(Configuration config, String path, Object data)
        throws IOException, TemplateException {

        // Declared outside the try so the finally can tell whether getTemplate failed before any
        // writer was created.
        StringWriter writer = null;
        try {
            // Loaded through the configuration's template loader and cache, using its default
            // encoding since no charset is passed here.
            final Template tp = config.getTemplate(path);
            log.debug("合并模版：\n{}", tp);
            writer = new StringWriter();
            tp.process(data, writer);
            return writer.toString();

        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    public static File born(String intagliosPath, Supplier<?> supplier, String targetPathName,
        ENUM_FILE_EXIST_SOLVE_TYPE type) throws IOException, TemplateException {

        // Uses UTF-8 both for decoding the template and for encoding the output file.
        return born(getDefaultConfig(), intagliosPath,
            ENUM_CHARSET.UTF8.value, supplier, targetPathName, ENUM_CHARSET.UTF8.value, type);
    }

    public static File born(String intagliosPath, String intagliosCharset,
        Supplier<?> supplier, String targetPathName, String targetCharset, ENUM_FILE_EXIST_SOLVE_TYPE type)
        throws IOException, TemplateException {

        return born(getDefaultConfig(), intagliosPath, intagliosCharset,
            supplier, targetPathName, targetCharset, type);
    }

    public static File born(String intagliosPath, String intagliosCharset,
        Object data, String targetPathName, String targetCharset,
        ENUM_FILE_EXIST_SOLVE_TYPE type)
        throws TemplateException, IOException {

        // Wraps the ready data in a supplier so the skip check and file creation stay in one
        // method.
        return born(intagliosPath, intagliosCharset, () -> data, targetPathName, targetCharset, type);
    }

    /*
     * 锻造铺
     *
     * @param intagliosPath 锻造模版的配置文件路径
     * @param intagliosCharset 模版编码
     * @param data 属性
     * @param targetPathName 锻造宝藏的路径
     * @param targetCharset 输出编码
     */
    public static File born(String intagliosPath, String intagliosCharset, Object data,
        String targetPathName, String targetCharset) throws TemplateException, IOException {

        // Without an explicit policy an existing target file is overwritten.
        return born(intagliosPath, intagliosCharset, data, targetPathName, targetCharset, ENUM_FILE_EXIST_SOLVE_TYPE.OVERWRITE);
    }

    public static File born(String intagliosPath, String intagliosCharset,
        String key, Object value, String targetPathName, String targetCharset)
        throws TemplateException, IOException {

        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return born(intagliosPath, intagliosCharset, data, targetPathName, targetCharset);
    }

    /*
     * 锻造宝藏
     *
     * @param config
     * @param intagliosPath 锻造模版的配置文件路径
     * @param intagliosCharset 模版编码
     * @param dataSupplier 属性提供者
     * @param targetPathName 锻造宝藏的路径
     * @param targetCharset 输出编码
     */
    public static File born(Configuration config, String intagliosPath, String intagliosCharset,
        Supplier<?> dataSupplier, String targetPathName, String targetCharset,
        ENUM_FILE_EXIST_SOLVE_TYPE type) throws TemplateException, IOException {

        File file = new File(targetPathName);
        // The skip check runs before the supplier, so data is never computed for a file the policy
        // leaves untouched, and the unchanged File is returned.
        if (type.isSkip(file)) {
            return file;
        }

        Object data = dataSupplier.get();
        // FastFile decides from the policy which file is actually created, and that returned file
        // is the one written and returned.
        file = FastFile.createFile(file, type);
        // write closes this stream too; closing it again here has no effect, but this still closes
        // it when write fails before opening its writer.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            write(config, intagliosPath, intagliosCharset, data, fileOutputStream, targetCharset);
        }
        return file;
    }

    public static void write(String intagliosPath, String key, Object value,
        FileOutputStream fileOutputStream) throws TemplateException, IOException {

        write(getDefaultConfig(), intagliosPath, ENUM_CHARSET.UTF8.value, key, value, fileOutputStream, ENUM_CHARSET.UTF8.value);
    }

    public static void write(String intagliosPath, String intagliosCharset,
        String key, Object value, FileOutputStream fileOutputStream, String targetCharset)
        throws TemplateException, IOException {

        write(getDefaultConfig(), intagliosPath, intagliosCharset, key, value, fileOutputStream, targetCharset);
    }

    public static void write(Configuration config, String intagliosPath, String key, Object value,
        FileOutputStream fileOutputStream) throws TemplateException, IOException {

        write(config, intagliosPath, ENUM_CHARSET.UTF8.value, key, value, fileOutputStream, ENUM_CHARSET.UTF8.value);
    }

    public static void write(Configuration config, String intagliosPath, String intagliosCharset,
        String key, Object value, FileOutputStream fileOutputStream, String targetCharset)
        throws TemplateException, IOException {

        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        write(config, intagliosPath, intagliosCharset, data, fileOutputStream, targetCharset);
    }

    public static void write(Configuration config, String intagliosPath, Object data,
        FileOutputStream fileOutputStream) throws TemplateException, IOException {

        write(config, intagliosPath, ENUM_CHARSET.UTF8.value, data, fileOutputStream, ENUM_CHARSET.UTF8.value);
    }

    /**
     *
     * @param config
     * @param intagliosPath 模版配置路径
     * @param intagliosCharset 模版配置编码
     * @param data 模版编译数据
     * @param fileOutputStream 输出流
     * @param targetCharset 输出编码
     * @throws TemplateException
     * @throws IOException
     */
    public static void write(Configuration config, String intagliosPath, String intagliosCharset,
        Object data, FileOutputStream fileOutputStream, String targetCharset)
        throws TemplateException, IOException {

        // Closing this writer also closes the caller's stream, so the stream cannot be reused
        // afterwards; the template is decoded with intagliosCharset while output is encoded with
        // targetCharset.
        try (Writer out = new OutputStreamWriter(fileOutputStream, targetCharset)) {
            config.getTemplate(intagliosPath, intagliosCharset).process(data, out);
            out.flush();
        }
    }

    /**
     * @return the defaultFreemarkerVersion
     */
    public static Version getDefaultFreemarkerVersion() {
        return defaultFreemarkerVersion;
    }

    /**
     * @param defaultFreemarkerVersion the defaultFreemarkerVersion to set
     */
    public static void setDefaultFreemarkerVersion(Version defaultFreemarkerVersion) {
        // Rejects null because bornConfig passes this value straight to the Configuration
        // constructor.
        Assert.assertNotNull("默认的Configuration版本信息不能为null", defaultFreemarkerVersion);
        FastFreemarker.defaultFreemarkerVersion = defaultFreemarkerVersion;
    }

    /**
     * 创建新的配置信息
     *
     * @param basePackagePath 模板加载的根路径
     * @return Configuration
     */
    public static Configuration bornConfig(String basePackagePath) {
        Configuration config = new Configuration(getDefaultFreemarkerVersion());
        // Templates resolve on the classpath relative to basePackagePath, e.g. base /tpl and path
        // a.ftl load /tpl/a.ftl.
        config.setClassForTemplateLoading(FastFreemarker.class, basePackagePath);
        return config;
    }

    public static Configuration bornConfig(TemplateLoader templateLoader) {
        Configuration config = new Configuration(getDefaultFreemarkerVersion());
        config.setTemplateLoader(templateLoader);
        return config;
    }

    public static Configuration bornConfig() {
        // The root path lets template paths name any classpath resource.
        return bornConfig("/");
    }

    /**
     * 注册全局变量
     *
     * @param key
     * @param value
     */
    public static void register(Configuration config, String key, TemplateModel value) {
        // Shared variables are visible to every template processed with this configuration without
        // being part of the data model.
        config.setSharedVariable(key, value);
    }

    public static void register(String key, TemplateModel value) {
        register(getDefaultConfig(), key, value);
    }

    /**
     * 注册全局变量
     *
     * @param clazz 继承 {@link Nameable}的扩展方法定义
     */
    public static <T extends TemplateModel & Nameable> void register(Configuration config, Class<T> clazz) {
        // computeIfAbsent creates the instance with its no-argument constructor only on the first
        // registration of that class; the name it reports becomes the variable name.
        TemplateModel tm = CACHE_TEMPLATE_MODEL.computeIfAbsent(clazz, BeanUtils::instantiate);
        register(config, ((Nameable) tm).getName(), tm);
    }

    public static <T extends TemplateModel & Nameable> void register(Class<T> clazz) {
        register(getDefaultConfig(), clazz);
    }

    @SneakyThrows
    public static TemplateModel parseStaticMethod(Class<?> clazz) {
        // Looks up a hash of the class's static members by its fully qualified name; SneakyThrows
        // lets the lookup's TemplateModelException pass without a throws clause.
        return BEANS_WRAPPER.getStaticModels().get(clazz.getName());
    }

    @SneakyThrows
    public static TemplateModel wrap(Object obj) {
        return BEANS_WRAPPER.wrap(obj);
    }

    public static Configuration getDefaultConfig() {
        return FastFreemarker.DEFAULT_INSTANCE.getConfig();
    }

    @SneakyThrows
    private static final Class<?> initClassEnvironment() {
        return Class.forName("freemarker.core.Environment$3");
    }

    @SneakyThrows
    private static final Class<?> initClassEmptyValue() {
        return Class.forName("freemarker.core.DefaultToExpression$EmptyStringAndSequence");
    }

    /**
     * Converts a value received from FreeMarker back into a plain Java object, returned under an
     * unchecked cast to whatever T the caller expects.
     */
    @SneakyThrows
    public static <T> T getWrappedObject(Object obj) {
        if (obj == null) {
            return null;

        } else if (CLASS_ENVIRONMENT.equals(obj.getClass())) {
            //动态环境类型
            final Object env = FieldUtils.readField(obj, "this$0", true);
            // The object read reflectively from this$0 carries rootDataModel, which is unwrapped
            // recursively so the caller gets the whole root data model.
            final Object rootDataModel = FieldUtils.readField(env, "rootDataModel", true);
            return getWrappedObject(rootDataModel);

        } else if (CLASS_EMPTY_VALUE.equals(obj.getClass())) {
            //未传参数，抛空处理
            return null;

        } else if (obj instanceof TemplateModel) {
            // Any other template model is converted by the shared wrapper.
            return (T) BEANS_WRAPPER.unwrap((TemplateModel) obj);

        } else {
            // Plain Java objects end here; SneakyThrows throws this checked exception without a
            // throws clause.
            throw new TemplateModelException("暂未支持的解包类型：" + obj.getClass());
        }
    }

    public static <T> T getWrappedObject(Map params, String name) {
        // A name absent from the map gives null, which the first branch returns as null.
        return getWrappedObject(params.get(name));
    }
}
