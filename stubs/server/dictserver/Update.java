/*
 * Part of the replacement server (DictServer): the software update (latest version from
 * data/update.txt, or as a test sets it with /_update?version=), the vendor list that tells where
 * to download the package, the package itself (a zip made on request), the home index page and
 * the statistics it receives (GET /_stats lists them).
 */
package dictserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Update {
    static String latest;
    static String vendors;
    static final List<String> STATS = new ArrayList<String>();

    static {
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("dict.data",
                    "stubs/server/data"), "update.txt"), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#")) {
                    latest = line.split("\t")[0];
                    vendors = line.split("\t")[1];
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized String check(String base) {
        return "<dictversion><android><latestversion>" + latest + "</latestversion><downloadurl>"
                + base + "/download/dict.apk</downloadurl></android></dictversion>";
    }

    static synchronized String vendors(String base) {
        StringBuilder sb = new StringBuilder("[{\"ynote-vendors\":[");
        String[] names = vendors.split(",");
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? "" : ",").append("{\"vendor\":\"").append(names[i])
                    .append("\",\"dict-direct-url\":\"").append(base).append("/download/dict.apk\"}");
        }
        return sb.append("]}]").toString();
    }

    /** The package of the latest version: a zip that names it. */
    static synchronized byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(latest.getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    /** The home index page: the server's words of the day. */
    static String indexPage() {
        StringBuilder sb = new StringBuilder("<html><head><link href=\"css/style.css\" rel=\"stylesheet\""
                + " type=\"text/css\" /></head><body><div id=\"main\"><p class=content>Words of the day:</p><ul>");
        int i = 0;
        for (Words.Word w : Words.ALL.values()) {
            if (i++ % 7 == 0) {
                sb.append("<li><a href=\"link:").append(w.word).append("\">").append(w.word)
                        .append("</a></li>");
            }
        }
        return sb.append("</ul></div></body></html>").toString();
    }

    static synchronized void stats(String batch) {
        STATS.add(batch);
    }

    static synchronized String stats() {
        StringBuilder sb = new StringBuilder();
        for (String s : STATS) {
            sb.append(s).append('\n');
        }
        return sb.toString();
    }
}
