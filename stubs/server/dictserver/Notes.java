/*
 * Part of the replacement server (DictServer): accounts (data/users.txt), login, and each user's
 * wordbook, kept while the server runs (first filled from data/notes.txt). A sync merges the
 * actions it receives and answers with every change newer than the client's timestamp.
 */
package dictserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Notes {
    static class Note {
        String word;
        String phonetic = "";
        String trans = "";
        String tags = "";
        long addtime = System.currentTimeMillis() / 1000;
        long timestamp;
        boolean deleted;
        int progress = -1;
        long remModified = System.currentTimeMillis();
    }

    private static final Map<String, String> PASSWORDS = new HashMap<String, String>();
    private static final Map<String, String> SESSIONS = new HashMap<String, String>();
    private static final Map<String, Map<String, Note>> WORDS = new HashMap<String, Map<String, Note>>();
    private static long clock = 1000;

    static {
        for (String[] f : read("users.txt")) {
            PASSWORDS.put(f[0], f[1]);
        }
        for (String[] f : read("notes.txt")) {
            Note n = new Note();
            n.word = f[1];
            n.phonetic = f[2];
            n.trans = f[3];
            n.tags = f[4];
            n.timestamp = ++clock;
            words(f[0]).put(n.word, n);
        }
    }

    private static List<String[]> read(String name) {
        List<String[]> rows = new java.util.ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("dict.data",
                    "stubs/server/data"), name), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#")) {
                    rows.add(line.split("\t", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static Map<String, Note> words(String user) {
        if (!WORDS.containsKey(user)) {
            WORDS.put(user, new LinkedHashMap<String, Note>());
        }
        return WORDS.get(user);
    }

    /** Four lines, the session in the fourth after "sessid=", or one line that says no. */
    static synchronized String login(String user, String password) {
        if (user == null || password == null || !password.equals(PASSWORDS.get(user))) {
            return "error\n";
        }
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, user);
        return "ok\n" + user + "\n\nsessid=" + session + "\n";
    }

    /** The user of a "NTES_SESS=session" cookie, null for none. */
    static synchronized String user(String cookie) {
        return cookie == null ? null : SESSIONS.get(cookie.replaceFirst("^NTES_SESS=", ""));
    }

    /** Applies the request's actions and answers with the changes after its timestamp. */
    static synchronized String sync(String user, String data) throws Exception {
        Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
        long since = Long.parseLong(text(request, "maxLocalTimestamp", "0"));
        Map<String, Note> mine = words(user);
        NodeList actions = request.getElementsByTagName("action");
        for (int i = 0; i < actions.getLength(); i++) {
            Element action = (Element) actions.item(i);
            String word = text(action, "word", "");
            Note n = mine.get(word);
            if (n == null) {
                n = new Note();
                n.word = word;
                mine.put(word, n);
            }
            if ("del".equals(action.getAttribute("type"))) {
                n.deleted = true;
            } else if (action.getElementsByTagName("wordInfo").getLength() > 0) {
                n.deleted = false;
                n.phonetic = text(action, "phonetic", "").replaceAll("[\\[\\]]", "");
                n.trans = text(action, "trans", "");
                n.tags = text(action, "tags", "");
                n.addtime = Long.parseLong(text(action, "addtime", String.valueOf(n.addtime)));
            }
            if (action.getElementsByTagName("progress").getLength() > 0) {
                n.progress = Integer.parseInt(text(action, "progress", "-1"));
                n.remModified = System.currentTimeMillis()
                        - 1000 * Long.parseLong(text(action, "remModifyTime", "0"));
            }
            n.timestamp = ++clock;
        }
        StringBuilder sb = new StringBuilder("<response><operation>")
                .append(text(request, "operation", "")).append("</operation><errcode>0</errcode>")
                .append("<maxServerTimestamp>").append(clock).append("</maxServerTimestamp>")
                .append("<maxRemServerTimestamp>").append(clock).append("</maxRemServerTimestamp><actionlist>");
        for (Note n : mine.values()) {
            if (n.timestamp <= since) {
                continue;
            }
            sb.append("<action type=\"").append(n.deleted ? "del" : "add").append("\"><word>")
                    .append(DictServer.xml(n.word)).append("</word><serverTimestamp>").append(n.timestamp)
                    .append("</serverTimestamp>");
            if (!n.deleted) {
                sb.append("<phonetic>[").append(DictServer.xml(n.phonetic)).append("]</phonetic><trans>")
                        .append(DictServer.xml(n.trans)).append("</trans><tags>").append(DictServer.xml(n.tags))
                        .append("</tags><addtime>").append(n.addtime).append("</addtime><progress>")
                        .append(n.progress).append("</progress><remModifyTime>")
                        .append((System.currentTimeMillis() - n.remModified) / 1000).append("</remModifyTime>");
            }
            sb.append("</action>");
        }
        return sb.append("</actionlist></response>").toString();
    }

    /** What the server holds for a user, one "word deleted?" a line (for GET /_notes?user=). */
    static synchronized String list(String user) {
        StringBuilder sb = new StringBuilder();
        for (Note n : words(user).values()) {
            sb.append(n.word).append(n.deleted ? " deleted" : "").append('\n');
        }
        return sb.toString();
    }

    private static String text(Element e, String tag, String otherwise) {
        NodeList list = e.getElementsByTagName(tag);
        return list.getLength() == 0 ? otherwise : list.item(0).getTextContent().trim();
    }
}
