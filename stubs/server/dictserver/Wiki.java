/*
 * Part of the replacement server (DictServer): the wiki, searched in its own entries
 * (stubs/server/data/wiki.txt) and answered in the <yodaodict> form that the app reads.
 */
package dictserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class Wiki {
    static class Entry {
        String title;
        String summary;
        String[] sections;
    }

    static final List<Entry> ALL = new ArrayList<Entry>();

    static {
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("dict.data",
                    "stubs/server/data"), "wiki.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 3) {
                    continue;
                }
                Entry e = new Entry();
                e.title = f[0];
                e.summary = f[1];
                e.sections = f[2].split("\\|");
                ALL.add(e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entries that name the term (a list), or the entry titled so (its details). */
    static String answer(String query, boolean search) {
        String term = query.startsWith("bk:") ? query.substring(3) : query;
        StringBuilder sb = new StringBuilder("<yodaodict><input>").append(DictServer.xml(query))
                .append("</input>");
        if (search) {
            sb.append("<BAIKE-SEARCH><url>").append(url(term)).append("</url><name>Wiki</name>");
            for (Entry e : ALL) {
                if (e.title.toLowerCase().contains(term.toLowerCase())
                        || e.summary.toLowerCase().contains(term.toLowerCase())) {
                    sb.append("<item><title>").append(DictServer.xml(e.title)).append("</title><summary>")
                            .append(DictServer.xml(e.summary)).append("</summary></item>");
                }
            }
            return sb.append("</BAIKE-SEARCH></yodaodict>").toString();
        }
        sb.append("<BAIKE-DETAILS>");
        for (Entry e : ALL) {
            if (e.title.equalsIgnoreCase(term)) {
                sb.append("<title>").append(DictServer.xml(e.title)).append("</title><url>")
                        .append(url(e.title)).append("</url><name>Wiki</name><headSection><![CDATA[<p>")
                        .append(e.summary).append("</p>]]></headSection>");
                for (String section : e.sections) {
                    int eq = section.indexOf('=');
                    sb.append("<section><subtitle>").append(DictServer.xml(section.substring(0, eq)))
                            .append("</subtitle><content><![CDATA[<p>").append(section.substring(eq + 1))
                            .append("</p>]]></content></section>");
                }
            }
        }
        return sb.append("</BAIKE-DETAILS></yodaodict>").toString();
    }

    private static String url(String title) {
        return "http://wiki.example/" + title.replace(' ', '_');
    }
}
