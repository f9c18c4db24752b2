package com.talvato.android.quinoa.lib.helpers;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Class to handle file inputs/outputs
 */
public class FileUtil {

    /**
     * The tag passed to the tracer is "FileZipper", not the class name, so log lines from this
     * class appear under that tag.
     */
    private static final Tracer TRACER = new Tracer("FileZipper");

    /**
     * Zip the content of inputFile into outputFile
     *
     * @param inputFile  the file to be zipped
     * @param outputFile the file where the content is to be stored in a zipped format
     */
    public void zipIt(String inputFile, String outputFile) {
        // The output streams are opened in their own try so that an open failure is logged and
        // returns before anything needs closing.
        GZIPOutputStream gzipOuputStream;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            gzipOuputStream = new GZIPOutputStream(fileOutputStream);
        } catch (IOException e) {
            // Errors are only traced, never thrown: zipIt returns normally whether or not
            // outputFile was fully written.
            TRACER.traceError(e, true);
            return;
        }
        try {
            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        new FileInputStream(inputFile));

                try {
                    copyStream(bufferedInputStream, gzipOuputStream);
                } finally {
                    // The nested finally blocks close the input first and then the gzip stream, so
                    // both are closed even when the copy throws.
                    bufferedInputStream.close();
                }
            } finally {
                // Closing the GZIPOutputStream finishes the compressed data, writes the gzip
                // trailer and closes the file stream, so outputFile is complete only after this
                // close.
                gzipOuputStream.close();
            }
        } catch (IOException e) {
            TRACER.traceError(e, true);
        }
    }

    /**
     * Extract the content of inputFile in outputFile
     *
     * @param inputFile  the file to be unzipped
     * @param outputFile the file in which the unzipped content should be stored
     */
    public void unzipIt(String inputFile, String outputFile) {
        GZIPInputStream gzipInputStream;
        try {
            File player = new File(inputFile);
            FileInputStream fileInputStream = new FileInputStream(player);
            // The GZIPInputStream constructor reads the gzip header, so an empty or non-gzip input
            // fails here and outputFile is never created.
            try {
                gzipInputStream = new GZIPInputStream(fileInputStream);
            } catch (IOException e) {
                fileInputStream.close();
                throw e;
            }
        } catch (IOException e) {
            TRACER.traceError(e);
            return;
        }
        try {
            try {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                        new FileOutputStream(new File(outputFile)));

                try {
                    copyStream(gzipInputStream, bufferedOutputStream);
                } finally {
                    // Closing the buffered stream flushes its remaining bytes to outputFile.
                    bufferedOutputStream.close();
                }
            } finally {
                gzipInputStream.close();
            }
        } catch (IOException e) {
            TRACER.traceError(e);
        }
    }

    /**
     * Read the content of a file
     *
     * @param filePath the file to the read
     */
    public String readFile(String filePath) throws IOException {
        FileInputStream fis = new FileInputStream(new File(filePath));
        StringBuffer fileContent = new StringBuffer("");

        int n = 0;
        byte[] buffer = new byte[1024];
        try {
            while ((n = fis.read(buffer)) != -1)
            {
                fileContent.append(new String(buffer, 0, n));
            }
        } finally {
            fis.close();
        }
        return fileContent.toString();
    }

    /**
     * Write the content of a string in a file
     *
     * @param filePath the file to write the contents in
     * @param content the content of the file
     */
    public void writeFile(String filePath, String content) throws IOException {
        new File(filePath).createNewFile(); // make sure that the file exists
        // FileWriter without the append flag truncates the file, so content replaces whatever was
        // there.
        BufferedWriter writer = new BufferedWriter( new FileWriter( filePath));
        StringReader reader = new StringReader(content);
        try {
            char[] buffer = new char[1024];
            int n = 0;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Copy the content of the input stream into the output stream, using a temporary
     * byte array buffer of 1024 bytes.
     *
     * @param in The input stream to copy from.
     * @param out The output stream to copy to.
     *
     * @throws java.io.IOException If any error occurs during the copy.
     */
    public void copyStream(InputStream in, OutputStream out)  throws IOException {
        final int IO_BUFFER_SIZE = 1024;
        byte[] bytes = new byte[IO_BUFFER_SIZE];
        int count;
        // read returns -1 only at end of stream; a zero-byte read writes nothing and the loop
        // continues.
        while ((count = in.read(bytes)) >= 0) {
            out.write(bytes, 0, count);
        }
    }

}
