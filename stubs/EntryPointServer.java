// A local stand-in for the game's online entry-point server (scores, nicknames, ratings,
// recommendations). It was written from the game's own request and response code
// (GameEngine.openPostStream, readResponse, lookupUserProp, registerUser, rateGame,
// addHighScore, getHighScore, readEntries; RequestQueue.run for M7RecommendGame) and keeps
// everything in memory.
//
// Run without a build:  java stubs/EntryPointServer.java PORT [title ...]
// In tests:             EntryPointServer s = EntryPointServer.start(0, "Title A"); ... s.stop();
// Point the game's UNITYENTRYPOINT at http://localhost:PORT/ .

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;

public class EntryPointServer {
    public static final int MAGIC = 90001;
    public static final int MAX_NAME = 15; // the game's nickname field limit (MainScreen shows text 175 with "15")

    /** The common request header, plus the command, as received. */
    public record Request(String userId, int deviceId, int gameId, String language, int reserved, int mode, String command) {}

    /** One stored score; id is 1-based in order of arrival. */
    public record Score(int id, int gameId, String userId, String name, int score, String details) {}

    private final HttpServer server;
    private final List<String> titles;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> nicknames = new LinkedHashMap<>();
    private final Map<String, String> pins = new LinkedHashMap<>();
    private final List<Score> scores = new ArrayList<>();
    private final Map<String, Integer> ratings = new LinkedHashMap<>(); // key: userId + "/" + gameId

    public EntryPointServer(int port, String... titles) throws IOException {
        this.titles = List.of(titles);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static EntryPointServer start(int port, String... titles) throws IOException {
        return new EntryPointServer(port, titles);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/EntryPointServer.java PORT [title ...]");
            System.exit(2);
        }
        EntryPointServer s = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("listening on http://localhost:" + s.port() + "/");
    }

    public void stop() { server.stop(0); }
    public int port() { return server.getAddress().getPort(); }

    // What the server has received, for tests to read.
    public synchronized List<Request> requests() { return new ArrayList<>(requests); }
    public synchronized String nickname(String userId) { return nicknames.get(userId); }
    public synchronized Map<String, String> nicknames() { return new LinkedHashMap<>(nicknames); }
    public synchronized String pin(String userId) { return pins.get(userId); }
    public synchronized List<Score> scores() { return new ArrayList<>(scores); }
    public synchronized List<Score> scores(int gameId) { return sorted(gameId); }
    public synchronized Integer rating(String userId, int gameId) { return ratings.get(userId + "/" + gameId); }
    public synchronized Map<String, Integer> ratings() { return new LinkedHashMap<>(ratings); }
    public List<String> titles() { return titles; }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                status = 405;
                reply = new byte[0];
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                reply = answer(new DataInputStream(new ByteArrayInputStream(body)));
                if (reply == null) {
                    status = 400;
                    reply = new byte[0];
                }
            }
        } catch (IOException | RuntimeException e) { // short or malformed body
            status = 400;
            reply = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /** Parses one request body and returns the full response body, or null for HTTP 400. */
    private synchronized byte[] answer(DataInputStream in) throws IOException {
        if (in.readInt() != MAGIC)
            return null;
        Request rq = new Request(in.readUTF(), in.readInt(), in.readInt(), in.readUTF(), in.readInt(), in.readInt(), in.readUTF());
        requests.add(rq);
        String user = rq.userId();
        int game = rq.gameId();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Response header, read and ignored by GameEngine.readResponse.
        out.writeLong(System.currentTimeMillis());
        out.writeInt(1);      // version
        out.writeUTF(user);   // created user id
        out.writeInt(0);      // entry tag
        switch (rq.command()) {
            case "LookupUserProp": {
                String prop = in.readUTF();
                String value = "nickname".equals(prop) ? nicknames.get(user) : null;
                out.writeInt(value != null ? 1 : -40); // -40: no nickname yet, the game goes to registration
                out.writeUTF(value != null ? value : "");
                break;
            }
            case "REGISTERUSER": {
                String name = in.readUTF();
                String pin = in.available() > 0 ? in.readUTF() : null; // carrier builds that send a PIN
                // Codes from -39 to 0 make the game show its own carrier text, so refusals use -41..-43.
                String owner = null;
                for (Map.Entry<String, String> e : nicknames.entrySet())
                    if (e.getValue().trim().equalsIgnoreCase(name.trim()) && !e.getKey().equals(user))
                        owner = e.getKey();
                if (name.trim().isEmpty()) {
                    out.writeInt(-43);
                    out.writeUTF("Please enter a nickname");
                } else if (name.length() > MAX_NAME) {
                    out.writeInt(-42); // the game shows its own "at most 15" text for -42
                    out.writeUTF("Nicknames are at most " + MAX_NAME + " characters");
                } else if (owner != null) {
                    out.writeInt(-41);
                    out.writeUTF("That nickname is taken");
                } else {
                    nicknames.put(user, name);
                    if (pin != null)
                        pins.put(user, pin);
                    out.writeInt(1);
                    out.writeUTF("Welcome, " + name + "!");
                }
                break;
            }
            case "RATEGAME": {
                int rating = in.readInt();
                if (in.available() > 0)
                    in.readUTF(); // optional extra text; the game never sends one
                ratings.put(user + "/" + game, rating);
                out.writeInt(1);
                break;
            }
            case "addHighScore": {
                int value = in.readInt();
                String sentName = in.readUTF(); // always "" from the game
                String details = in.readUTF();
                String name = nicknames.getOrDefault(user, sentName.isEmpty() ? user : sentName);
                Score s = new Score(scores.size() + 1, game, user, name, value, details);
                scores.add(s);
                List<Score> board = sorted(game);
                out.writeInt(0);
                out.writeUTF("Score " + value + " saved. You are ranked " + (board.indexOf(s) + 1) + " of " + board.size() + ".");
                break;
            }
            case "getHighScore": {
                // The int game field is sent as 0 by the game; scores are kept under the header's
                // game id (as addHighScore stores them), so that is the one used here.
                in.readInt();
                int count = Math.max(0, in.readInt());
                String who = in.readUTF();
                if (who.isEmpty())
                    who = user;
                List<Score> board = sorted(game);
                int rank = 0;
                for (int i = 0; i < board.size() && rank == 0; i++)
                    if (board.get(i).userId().equals(who))
                        rank = i + 1; // best score of the caller, since the board is sorted
                List<Score> top = board.subList(0, Math.min(count, board.size()));
                out.writeInt(0);                       // code (>= 0 = ok)
                out.writeUTF(String.valueOf(game));    // entry id
                out.writeInt(1);                       // version
                out.writeInt(rank);                    // caller's rank, 0 = none
                out.writeInt((int) (System.currentTimeMillis() / 1000));
                out.writeInt(top.size());
                for (Score s : top) {
                    out.writeInt(s.id());
                    out.writeUTF(s.name());   // label shown
                    out.writeInt(s.score());
                    out.writeUTF(s.userId()); // name (not shown)
                }
                break;
            }
            case "M7RecommendGame": {
                out.writeInt(1);
                out.writeInt(titles.size());
                for (String t : titles)
                    out.writeUTF(t);
                break;
            }
            default:
                return null;
        }
        out.flush();
        return buf.toByteArray();
    }

    /** Scores of one game, best first; equal scores keep their order of arrival. */
    private List<Score> sorted(int gameId) {
        List<Score> list = new ArrayList<>();
        for (Score s : scores)
            if (s.gameId() == gameId)
                list.add(s);
        list.sort((a, b) -> Integer.compare(b.score(), a.score()));
        return list;
    }
}
