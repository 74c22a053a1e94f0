// Stands in for the college's servers (timetable-server.example, data-host.example, backend.example,
// timetable.example and the connectivity probe), doing their work from the data files in stubs/server/data.
package college;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers every request through one handler that merges query-string and body form fields, with
 * body values winning on a repeated key, then dispatches on the path, replying "ok" to any unknown
 * path. Registration and login share an in-memory account map keyed by email: registration refuses
 * an email already present, and login and class-rep checks both need the stored pass to match.
 * Class-rep status also needs an "email tab" line in classreps.txt; lines starting with # are
 * skipped and runs of whitespace count as one space. Data files are served only for names of
 * letters, digits and underscores, and an empty body is sent with no content.
 */
public class CollegeServer {
    private final Path dataDir;
    /** Accounts by email; each holds the posted fields email, pass, name, clas, sec, year, tab. */
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<>());

    private CollegeServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts a server on the port (0 picks a free one) answering from the files in dataDir. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        CollegeServer college = new CollegeServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", college::handle);
        server.setExecutor(null);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("College server listening on http://localhost:" + server.getAddress().getPort()
                + "/ with data from " + dataDir.toAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            switch (ex.getRequestURI().getPath()) {
                case "/sublist.php" -> reply(ex, 200, dataFile("sublist"));
                case "/ttlist.php" -> reply(ex, 200, dataFile("ttlist"));
                case "/jsontable.php" -> reply(ex, 200, dataFile(form.getOrDefault("table", "")));
                case "/regis.php" -> reply(ex, 200, register(form));
                case "/login.php" -> {
                    Map<String, String> account = account(form);
                    reply(ex, 200, account == null ? "wrong" : account.get("tab"));
                }
                case "/clreplogin.php" -> reply(ex, 200, isClassRep(form) ? "right" : "wrong");
                case "/feedbackaccept.php" -> {
                    feedback.add(String.join(" | ", form.getOrDefault("name", ""), form.getOrDefault("clas", ""),
                            form.getOrDefault("phone", ""), form.getOrDefault("msg", "")));
                    reply(ex, 200, "Your request has been accepted successfully");
                }
                case "/fcm/SendAssignment.php" -> {
                    boolean complete = !form.getOrDefault("table", "").isEmpty()
                            && !form.getOrDefault("title", "").isEmpty() && !form.getOrDefault("message", "").isEmpty();
                    // the push goes to nobody, so no delivery can fail
                    reply(ex, complete ? 200 : 400, complete ? "sent[]" : "");
                }
                default -> reply(ex, 200, "ok"); // includes the connectivity probe, which needs a 200
            }
        } catch (RuntimeException | IOException e) {
            System.err.println("CollegeServer: " + ex.getRequestURI() + ": " + e);
        } finally {
            ex.close();
        }
    }

    private synchronized String register(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        if (accounts.containsKey(email)) return "already";
        Map<String, String> account = new HashMap<>();
        for (String key : List.of("email", "pass", "name", "clas", "sec", "year", "tab")) {
            account.put(key, form.getOrDefault(key, ""));
        }
        accounts.put(email, account);
        return "done";
    }

    /** The account whose email and pass match the form, or null. */
    private Map<String, String> account(Map<String, String> form) {
        Map<String, String> account = accounts.get(form.getOrDefault("email", ""));
        return account != null && account.get("pass").equals(form.getOrDefault("pass", "")) ? account : null;
    }

    private boolean isClassRep(Map<String, String> form) throws IOException {
        if (account(form) == null) return false;
        Path reps = dataDir.resolve("classreps.txt");
        if (!Files.isRegularFile(reps)) return false;
        String wanted = form.get("email") + " " + form.getOrDefault("tab", "");
        return Files.readAllLines(reps, StandardCharsets.UTF_8).stream()
                .map(line -> line.trim().replaceAll("\\s+", " "))
                .anyMatch(line -> !line.startsWith("#") && line.equals(wanted));
    }

    /** The text of data/NAME.json, or "" for a name that is not a plain word or has no file. */
    private String dataFile(String name) throws IOException {
        Path file = dataDir.resolve(name + ".json");
        if (!name.matches("[A-Za-z0-9_]+") || !Files.isRegularFile(file)) return "";
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean json = body.startsWith("{") || body.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
