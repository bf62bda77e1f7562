/*
 * Wraps java.io and NIO calls for resolving and creating files and directories, listing files with
 * an optional regex filter, moving files into status subdirectories, and reading or writing UTF-8
 * content. The p_* constants name the subdirectories, which getDir creates on first use next to a
 * file's folder (moveIntoDir) or one level above it (moveIntoPreviousDir). Failures are handled
 * differently by each method: moveIntoDir and readFileContent rethrow as PrintegratorException,
 * moveIntoPreviousDir logs and returns the unmoved file, and writeFileContent only logs. The class
 * holds no state.
 */
package com.galnera.printegrator.core.utils;

import com.galnera.printegrator.core.PrintegratorException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FileUtils {

    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    /**
     * These are passed as subDirName to the move methods and resolved relative to the file's
     * location, not to a fixed root.
     */
    public static final String PROCESSING_DIR = "p_processing";
    public static final String SUCCESS_DIR = "p_successful";
    public static final String ERROR_DIR = "p_error";
    public static final String RESPONSES_DIR = "p_responses";
    public static final String PRINT_DIR = "p_print";

    public File getFile(String path) throws IOException {
        return getFile(path, false);
    }

    /**
     * The result of createNewFile is not checked, so the same File handle is returned whether or
     * not a new file was made.
     */
    public File getFile(String path, boolean createIfMissing) throws IOException {
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {

            if (createIfMissing) {
                file.createNewFile();
            } else {
                throw new FileNotFoundException(file.getAbsolutePath());
            }
        }
        return file;
    }

    public File getDir(String path) {
        // folderExists also counts a blank path as missing, so a blank path falls through to
        // mkdir.
        if (folderExists(path)) {
            return new File(path);
        } else {
            File f = new File(path);
            // mkdir makes only the last path element and its result is ignored; if the parent is
            // missing, the returned File does not exist on disk.
            f.mkdir();
            return f;
        }
    }

    public boolean folderExists(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }

        File f = new File(path);
        return f.exists() && f.isDirectory();
    }

    public boolean fileExists(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }

        File f = new File(path);
        return f.exists() && f.isFile();
    }

    public boolean isReadWritable(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }

        File f = new File(path);
        try {
            // listFiles returns null for something that is not a directory or cannot be read, so
            // the non-null check works as a "listable directory" test.
            return f.exists() && f.canWrite() && f.listFiles() != null;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * filenameFilter is a Java regex that must match the whole name (String.matches), and a blank
     * filter matches every name; for example ".*\.pdf" keeps "a.pdf" but not "a.pdf.bak".
     */
    public List<File> listFiles(String path, String filenameFilter) {
        if (StringUtils.isBlank(path)) {
            return new ArrayList<>();
        }
        File directory = new File(path);

        File[] files = directory.listFiles(filesOnly(filenameFilter));
        if (files != null) {
            // Arrays.asList returns a fixed-size list, so add or remove on it throws
            // UnsupportedOperationException, unlike the empty ArrayList fallbacks.
            return Arrays.asList(files);
        }

        return new ArrayList<>();
    }

    public List<File> listFilesInSubDir(String path, String subDirName) {
        if (StringUtils.isBlank(path)) {
            return new ArrayList<>();
        }

        File directory = new File(path, subDirName);
        // Unlike listFiles, nothing is filtered here: subdirectories and dot files are returned as
        // well.
        File[] files = directory.listFiles();
        if (files != null) {
            return Arrays.asList(files);
        }

        return new ArrayList<>();
    }

    private FileFilter filesOnly(String filenameFilter) {
        return file -> {
            // Names starting with a dot are left out before the regex is tried, so a filter cannot
            // bring them back.
            boolean isFile = file.exists() && file.isFile() && !file.getName().startsWith(".");

            // Check that filename isn't being filtered
            if (isFile && StringUtils.isNotBlank(filenameFilter)) {
                return file.getName().matches(filenameFilter);
            }
            return isFile;
        };
    }

    public File moveIntoDir(File file, String subDirName) {
        // The target sits beside the file: /in/a.txt with "p_error" goes to /in/p_error/a.txt.
        File subDirLocation = new File(file.getParent(), subDirName);

        try {
            File subDir = getDir(subDirLocation.getAbsolutePath());
            File destination = new File(subDir, file.getName());

            // The timestamp is set to the current time before the move, and the result of
            // setLastModified is ignored.
            file.setLastModified(new Date().getTime());
            // REPLACE_EXISTING means a file of the same name already in the subdirectory is
            // overwritten.
            return Files.move(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();
        } catch (IOException e) {
            log.error("Failed to move file to directory {}! This could cause trouble", subDirName);
            throw new PrintegratorException("Failed to move file into subdirectory", e);
        }
    }

    /**
     * Moves the given file into a subdir of the folder that contains its current folder. (Two steps out)
     * The filename can be generated in order to avoid filename duplicates. This saves the file
     * from being overwritten by a newer file.
     *
     * @param file                What file should be moved?
     * @param subDirName          Under what parent subdir should it be moved?
     * @param addUniqueFilename   Should a unique filename be created?
     * @return                    A handle to the file at its new home.
     */
    public File moveIntoPreviousDir(File file, String subDirName, boolean addUniqueFilename) {
        // Example: /in/p_processing/a.pdf with "p_successful" goes to /in/p_successful/a.pdf, or
        // to a renamed file when addUniqueFilename is true.
        File currentFolder = file.getParentFile();

        try {
            File subDirFolder = new File(currentFolder.getParent(), subDirName);
            File subDir = getDir(subDirFolder.getAbsolutePath());

            String filename;
            if (addUniqueFilename) {
                filename = generateFileName(file);
            } else {
                filename = file.getName();
            }
            File destination = new File(subDir, filename);

            file.setLastModified(new Date().getTime());
            return Files.move(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();
        } catch (IOException e) {
            log.error("Failed to move file to directory {}! This could cause trouble", subDirName);
            log.debug("Error", e);
            // On failure the file stays where it was and its old handle is returned, so a caller
            // can tell success only by comparing paths.
            return file;
        }
    }

    /**
     * Example: "label.pdf" becomes "label_" plus the first seven hex characters of a random UUID
     * plus ".pdf". The suffix is skipped once the base name and underscore reach 75 characters, so
     * such long names get only "_" added.
     */
    private String generateFileName(File file) {
        Optional<String> fileExtension = getExtension(file);
        String filename = getFilenameWithoutExtension(file);
        StringBuilder fileNameBuilder = new StringBuilder(filename);
        fileNameBuilder.append("_");
        // Don't append a random suffix if the filename is too long
        if (fileNameBuilder.toString().length() < 75) {
            fileNameBuilder.append(UUID.randomUUID().toString().substring(0, 7));
        }
        fileExtension.ifPresent(ext -> {
            fileNameBuilder.append(".");
            fileNameBuilder.append(ext);
        });

        return fileNameBuilder.toString();
    }

    private Optional<String> getExtension(File file) {
        // This uses the last dot, so "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and "name."
        // gives an empty extension.
        int indexOfExtension = file.getName().lastIndexOf(".");

        // Everything after the last dot is the extension
        if (indexOfExtension >= 0) {
            String extension = file.getName().substring(indexOfExtension + 1);
            return Optional.of(extension);
        }

        return Optional.empty();
    }

    private String getFilenameWithoutExtension(File file) {
        Optional<String> extension = getExtension(file);
        if (extension.isPresent()) {
            // Cuts just before the dot that precedes the extension: "a.b" gives index 2 and "a";
            // "name." gives index 5 and "name"; ".bashrc" gives an empty base name.
            int i = file.getName().lastIndexOf(extension.get());
            return file.getName().substring(0, i-1);
        }
        // Return filename, since the file has no extension
        return file.getName();
    }

    public byte[] readFileContent(File file) {
        try {
            // Reads the whole file into memory at once.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            log.error("Could not read file {}! This will cause problems.", file.getAbsolutePath());
            throw new PrintegratorException("Could not read file!", e);
        }
    }

    public String readFileContentAsString(File file) {
        byte[] data = readFileContent(file);
        // The bytes are decoded as UTF-8, and malformed sequences become the replacement character
        // instead of causing an error.
        return new String(data, Charset.forName("UTF-8"));
    }

    public void writeFileContent(File file, String content) {
        writeFileContent(file, content.getBytes(Charset.forName("UTF-8")));
    }

    public void writeFileContent(File file, byte[] content) {
        try {
            // With no open options, Files.write creates the file or truncates it; an IOException
            // is only logged, and the caller is not told.
            Files.write(file.toPath(), content);
        } catch (IOException e) {
            log.error("Could not write content to file {}! This could cause data loss!", file.getAbsolutePath());
            log.debug("Error", e);
        }
    }

    public void deleteFile(File file) {
        // The boolean result of delete is ignored, so a failed delete goes unnoticed.
        file.delete();
    }
}
