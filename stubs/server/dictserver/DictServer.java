/*
 * Replacement for the dictionary's servers, for tests and the start command: a small HTTP server
 * (the JDK's com.sun.net.httpserver) that answers the app's requests from its own small data.
 * Every request it receives is kept, and GET /_requests lists them, one "METHOD uri" a line;
 * GET /_notes?user= lists the words it holds for a user; POST /_push adds push messages and
 * answers with the registered devices; GET /_stats lists the statistics it received, and
 * /_update?version= sets the latest version it offers.
 * Run alone: java dictserver.DictServer PORT
 */
package dictserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictServer implements HttpHandler {
    private static HttpServer server;
    private final List<String> requests = new ArrayList<String>();

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        // Bound to the loopback address only, so only clients on the same machine reach it;
        // because the server is static, a later start with another port is ignored.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new DictServer());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** One request: its path, its query and form parameters, and its body. */
    static class Request {
        String method;
        String path;
        String rawQuery = "";
        Map<String, String> params = new HashMap<String, String>();
        byte[] body;
        com.sun.net.httpserver.Headers headers;

        /** The address the client reached this server at. */
        String base() {
            return "http://" + headers.getFirst("Host");
        }
    }

    /** One reply. */
    static class Reply {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body = new byte[0];

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String type, String text) {
            try {
                return new Reply(200, type + "; charset=utf-8", text.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.headers = exchange.getRequestHeaders();
        request.body = readAll(exchange.getRequestBody());
        if (exchange.getRequestURI().getRawQuery() != null) {
            request.rawQuery = exchange.getRequestURI().getRawQuery();
        }
        parseParams(request.rawQuery, request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(request.body, "UTF-8"), request.params);
        }
        Reply reply;
        synchronized (this) {
            if (request.path.equals("/_update")) {
                Update.latest = request.params.get("version");
                reply = Reply.text("text/plain", Update.latest);
            } else if (request.path.equals("/_stats")) {
                reply = Reply.text("text/plain", Update.stats());
            } else if (request.path.equals("/_push")) {
                try {
                    Push.add(new String(request.body, "UTF-8"));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                reply = Reply.text("text/plain", Push.registrations());
            } else if (request.path.equals("/_notes")) {
                reply = Reply.text("text/plain", Notes.list(request.params.get("user")));
            } else if (request.path.equals("/_requests")) {
                StringBuilder sb = new StringBuilder();
                for (String line : requests) {
                    sb.append(line).append('\n');
                }
                reply = Reply.text("text/plain", sb.toString());
            } else {
                requests.add(request.method + " " + exchange.getRequestURI());
                reply = answer(request);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(reply.body);
        os.close();
    }

    private Reply answer(Request request) throws IOException {
        if (request.path.equals("/search")) {
            return Reply.text("text/html", searchPage(request.params.get("q")));
        } else if (request.path.equals("/speech")) {
            return speech(request.params.get("audio"), request.params.get("type"));
        } else if (request.path.equals("/translate")) {
            String text = request.params.get("q");
            return Reply.text("text/xml", "<response><input>" + xml(text) + "</input><translation>"
                    + xml(Words.translate(text, request.params.get("type"))) + "</translation></response>");
        } else if (request.path.equals("/login")) {
            return Reply.text("text/plain", Notes.login(request.params.get("username"),
                    request.params.get("password")));
        } else if (request.path.equals("/notes/sync")) {
            String user = Notes.user(request.headers.getFirst("Cookie"));
            if (user == null) {
                return new Reply(401, "text/plain", new byte[0]);
            }
            try {
                return Reply.text("text/xml", Notes.sync(user, request.params.get("data")));
            } catch (Exception e) {
                return new Reply(400, "text/plain", new byte[0]);
            }
        } else if (request.path.equals("/update")) {
            return Reply.text("text/xml", Update.check(request.base()));
        } else if (request.path.equals("/config/android.json")) {
            return Reply.text("application/json", Update.vendors(request.base()));
        } else if (request.path.equals("/download/dict.apk")) {
            return new Reply(200, "application/vnd.android.package-archive", Update.apk());
        } else if (request.path.equals("/index/update")) {
            return Reply.text("text/xml", "<info><version>2</version><url>" + request.base()
                    + "/index.htm</url></info>");
        } else if (request.path.equals("/index.htm")) {
            return Reply.text("text/html", Update.indexPage());
        } else if (request.path.equals("/stats")) {
            Update.stats(request.params.get("batchLog"));
            return Reply.text("text/plain", "ok");
        } else if (request.path.equals("/requestlog")) {
            return Reply.text("text/plain", "ok");
        } else if (request.path.equals("/offlinedict/list")) {
            try {
                return Reply.text("text/xml", OfflineDicts.list(request.base()));
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else if (request.path.equals("/offlinedict/download") && "finish".equals(request.params.get("flag"))) {
            return Reply.text("text/plain", "ok");
        } else if (request.path.equals("/offlinedict/download")) {
            byte[] file = OfflineDicts.download(request.params.get("file"), request.headers.getFirst("Range"));
            return file == null ? new Reply(404, "text/plain", new byte[0])
                    : new Reply(200, "application/octet-stream", file);
        } else if (request.path.equals("/splashad")) {
            return Reply.text("application/json", SplashAds.list(request.base()));
        } else if (request.path.startsWith("/splash/")) {
            byte[] picture = SplashAds.picture(request.path.substring("/splash/".length()));
            return picture == null ? new Reply(404, "text/plain", new byte[0])
                    : new Reply(200, "image/png", picture);
        } else if (request.path.equals("/push/register")) {
            return Reply.text("text/plain", Push.register(request.params));
        } else if (request.path.equals("/push/pull")) {
            try {
                return Reply.text("application/json", Push.pull(Long.parseLong(request.params.get("rev"))));
            } catch (Exception e) {
                return new Reply(400, "text/plain", new byte[0]);
            }
        } else if (request.path.equals("/wiki")) {
            return Reply.text("text/xml", Wiki.answer(request.params.get("q"),
                    request.rawQuery.contains("&wikisearch")));
        }
        return new Reply(404, "text/plain", new byte[0]);
    }

    /** The text the app looks for to know that a word has no result (R.string.dict_sorry_msg). */
    static final String SORRY = "抱歉，没有找到该词的结果。";

    /** The web dictionary's page for a word, with the section titles the app's strings name. */
    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String searchPage(String query) {
        StringBuilder sb = new StringBuilder("<html><head><meta name=\"viewport\" content=\""
                + "initial-scale=1.0, maximum-scale=4.0, user-scalable=yes\" />"
                + "<link href=\"css/style.css\" rel=\"stylesheet\" type=\"text/css\" />"
                + "<script type=\"text/javascript\" src=\"scripts/dict.js\"></script></head>"
                + "<body><div id=\"main\">");
        Words.Word w = Words.find(query);
        List<Words.Word> english = Words.meaning(query);
        if (w == null && !english.isEmpty()) {
            sb.append("<p class=content><b>").append(xml(query)).append("</b></p>");
            section(sb, "英汉释义").append("<div><ul>");
            for (Words.Word e : english) {
                sb.append("<li>").append(e.word).append(" ").append(String.join("；", e.definitions))
                        .append("</li>");
            }
            section(sb.append("</ul></div>"), "网络释义").append("<ul>");
            for (Words.Word e : english) {
                sb.append("<li><strong>").append(e.word).append("</strong></li>");
            }
            sb.append("</ul>");
        } else if (w == null) {
            sb.append("<p class=content>").append(SORRY).append("</p>");
        } else {
            sb.append("<p class=content><b>").append(w.word).append("</b></p><p class=content>")
                    .append("UK <a href=\"speech:").append(w.word).append("&type=1\">[")
                    .append(w.uk).append("]</a> US <a href=\"speech:").append(w.word)
                    .append("&type=2\">[").append(w.us).append("]</a></p>");
            section(sb, "英汉释义").append("<div><ul>");
            for (String d : w.definitions) {
                sb.append("<li>").append(d).append("</li>");
            }
            section(sb.append("</ul></div>"), "网络释义").append("<ul>");
            for (String d : w.web) {
                sb.append("<li><strong>").append(d).append("</strong></li>");
            }
            sb.append("</ul>");
        }
        return sb.append("</div></body></html>").toString();
    }

    private static StringBuilder section(StringBuilder sb, String title) {
        return sb.append("<div class=\"titleback_css3\"><div class=\"title_right_none\">"
                + "<div class=\"title_left_icon\"><font class=\"title_text\">").append(title)
                .append("</font></div></div></div>");
    }

    /** The word spoken by Debian's espeak-ng: type 1 British, 2 and 3 American, none plain. */
    static Reply speech(String word, String type) throws IOException {
        String voice = "1".equals(type) ? "en-gb" : "2".equals(type) ? "en-us"
                : "3".equals(type) ? "en-us+f3" : "en";
        java.io.File wav = java.io.File.createTempFile("speech", ".wav");
        try {
            Process p = new ProcessBuilder("espeak-ng", "-v", voice, "-w", wav.getPath(), word)
                    .redirectErrorStream(true).start();
            readAll(p.getInputStream());
            if (p.waitFor() != 0) {
                return new Reply(500, "text/plain", new byte[0]);
            }
            return new Reply(200, "audio/wav", java.nio.file.Files.readAllBytes(wav.toPath()));
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            wav.delete();
        }
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) > 0;) {
            os.write(buf, 0, n);
        }
        return os.toByteArray();
    }

    static void parseParams(String query, Map<String, String> params)
            throws UnsupportedEncodingException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
