package app.shell;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads what reached the engine stand-in: the lines it appends to the file SHI3A_ENGINE_LOG names. */
public final class EngineLog {
    private static final Path PATH = Paths.get(System.getenv("SHI3A_ENGINE_LOG"));

    /** The place in the log from which since() reads. */
    public static long mark() throws IOException {
        return Files.exists(PATH) ? Files.size(PATH) : 0;
    }

    /** The calls logged after the mark, one line each. */
    public static List<String> since(long mark) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(PATH.toFile(), "r")) {
            byte[] b = new byte[(int) (f.length() - mark)];
            f.seek(mark);
            f.readFully(b);
            String text = new String(b, StandardCharsets.UTF_8);
            return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
        }
    }

    /** The names of the calls logged after the mark. */
    public static List<String> names(long mark) throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : since(mark))
            names.add(line.split(" ")[0]);
        return names;
    }
}
