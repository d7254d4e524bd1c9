package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The entry-point stand-in (stubs/EntryPointServer.java, default package, compiled with the
 * tests) reached by reflection, since a named package cannot import the default one.
 */
public final class StandIn {
    public static final String USER = "user-1001";
    public static final int DEVICE = 42;
    public static final int GAME = 7;

    private final Object server;

    private StandIn(Object server) {
        this.server = server;
    }

    public static StandIn start(String... titles) throws Exception {
        return start(0, titles);
    }

    /** Starts a stand-in on this port (0 = a free one). */
    public static StandIn start(int port, String... titles) throws Exception {
        Class<?> c = Class.forName("EntryPointServer");
        return new StandIn(c.getMethod("start", int.class, String[].class).invoke(null, port, titles));
    }

    /** Calls a public method of the stand-in by name (no overloads with the same arity). */
    public Object call(String name, Object... args) throws Exception {
        // The first public method with this name and argument count wins; getMethods has no set
        // order, so same-arity overloads could resolve to either.
        for (Method m : server.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(server, args);
        throw new NoSuchMethodException(name);
    }

    public int port() throws Exception {
        return (Integer) call("port");
    }

    public void stop() throws Exception {
        call("stop");
    }

    /** Reads a record component (e.g. "command" of a Request, "score" of a Score). */
    public static Object part(Object record, String name) throws Exception {
        return record.getClass().getMethod(name).invoke(record);
    }

    /** The commands received so far, in order. */
    public List<String> commands() throws Exception {
        List<String> out = new ArrayList<>();
        for (Object r : (List<?>) call("requests")) out.add((String) part(r, "command"));
        return out;
    }

    public List<?> scores() throws Exception {
        return (List<?>) call("scores");
    }

    /** The operator descriptor for this stand-in (carrier code CNG, SPR, ...). */
    public String jad(String carrier) throws Exception {
        return GameHost.OFFLINE + "OPERATORCOMMUNITY: " + carrier + "\n"
                + "UNITYENTRYPOINT: http://localhost:" + port() + "/\n"
                + "UNITYUSERID: " + USER + "\nUNITYDEVICEID: " + DEVICE + "\nUNITYGAMEID: " + GAME + "\n"
                + "UNITYGAMECATALOGURL: http://localhost:" + port() + "/catalog\n"
                + "PCS-Game-Lobby-URI: http://localhost:" + port() + "/lobby?game=\nPCS-Game-Main: twl3\n";
    }

    /** Registers a nickname for a user directly, as the game's REGISTERUSER request would. */
    public void register(String user, String nickname) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // This is the layout EntryPointServer.answer reads: magic, user, device, game, language,
        // reserved, mode, command, then the nickname.
        out.writeInt(90001);
        out.writeUTF(user);
        out.writeInt(DEVICE);
        out.writeInt(GAME);
        out.writeUTF("EN");
        out.writeInt(0);
        out.writeInt(1);
        out.writeUTF("REGISTERUSER");
        out.writeUTF(nickname);
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port() + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(buf.toByteArray());
        }
        if (c.getResponseCode() != 200) throw new AssertionError("register: HTTP " + c.getResponseCode());
        c.getInputStream().readAllBytes();
        c.disconnect();
    }
}
