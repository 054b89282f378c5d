/*
 * Binds one FreeMarker Configuration to an instance and forwards rendering to FastFreemarker's
 * static methods with it, either into a String or into a file path. The no-argument constructor
 * loads templates from the classpath root and serves as FastFreemarker's default instance.
 */
package org.solvevik.fast.freemarker;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.FileOutputStream;
import java.io.IOException;

public class FreemarkerMate {

    private final Configuration config;

    public FreemarkerMate() {
        config = FastFreemarker.bornConfig();
    }

    public FreemarkerMate(Configuration config) {
        this.config = config;
    }

    public FreemarkerMate(String basePackagePath) {
        config = FastFreemarker.bornConfig(basePackagePath);
    }

    public void born(String path, Object data, String targetPathName)
        throws TemplateException, IOException {

        // The stream opened here is closed by write, and opening it truncates any existing file at
        // that path.
        FastFreemarker.write(config, path, data, new FileOutputStream(targetPathName));
    }

    public void born(String path, String key, Object value, String targetPathName)
        throws TemplateException, IOException {

        FastFreemarker.write(config, path, key, value, new FileOutputStream(targetPathName));
    }

    public String fill(String path, Object data) throws IOException, TemplateException {
        return FastFreemarker.fill(config, path, data);
    }

    public String fill(String path, String key, Object value) throws IOException, TemplateException {
        return FastFreemarker.fill(config, path, key, value);
    }

    public Configuration getConfig() {
        return config;
    }
}
