package app.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class IoUtils {
    public static final char FILE_SEPARATOR = File.separatorChar;

    public static final String LINE_SEPARATOR;

    static {
        final StringWriter lineSeparatorWriter = new StringWriter(4);
        final PrintWriter lineSeparatorAsPrintWriter = new PrintWriter(lineSeparatorWriter);
        lineSeparatorAsPrintWriter.println();
        LINE_SEPARATOR = lineSeparatorWriter.toString();
    }

    public static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ignored) {
        	// ignore exception
        }
    }

    public static void closeQuietly(OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ignored) {
        	// ignore exception
        }
    }
}
