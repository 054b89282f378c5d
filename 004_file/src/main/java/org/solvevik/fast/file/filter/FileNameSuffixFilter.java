/*
 * Accepts a directory entry when the suffix that FastFileFormat.getSuffix takes from its name
 * equals a configured suffix. An entry is also accepted when it is a directory under the parent
 * path, so subdirectories stay in the listing.
 */
package org.solvevik.fast.file.filter;

import java.io.File;
import java.io.FilenameFilter;

import org.solvevik.fast.file.FastFile;
import org.solvevik.fast.file.FastFileFormat;
import org.solvevik.fast.file.FastPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileNameSuffixFilter implements FilenameFilter {
    private static final Logger LOG = LoggerFactory.getLogger(FileNameSuffixFilter.class);

    private String[] fileSuffix;

    public FileNameSuffixFilter(String... suffix) {
        this.fileSuffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        LOG.debug("开始判断【{}】name...", name);
        boolean flag = false;
        for (int i = 0; i < fileSuffix.length; i++) {
            // The match ignores case, so a configured "TXT" matches an extracted "txt". The loop
            // stops at the first match.
            if (FastFileFormat.getSuffix(name).equalsIgnoreCase(fileSuffix[i])) {
                flag = true;
                LOG.debug("判断文件名【{}】，为【{}】后缀文件", name, fileSuffix[i]);
                break;
            }
        }
        // This is checked only when no suffix matched, so the file system is consulted only for
        // names that would otherwise be rejected.
        if (!flag && FastFile.isDirectory(FastPath.joinPaths(dir.getPath(), name))) {
            flag = true;
            LOG.debug("判断文件名【{}】，为目录", name);
        }
        if (!flag) {
            LOG.debug("意外文件名【{}】", name);
        }
        return flag;
    }
}
