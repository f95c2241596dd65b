// A plain stand-in for the ITM agent's side of the CPCI protocol (see shared/notes/cpci-protocol.md):
// it listens on 127.0.0.1, starts the KVD (Citrix XenDesktop) data provider as a child process with the
// environment an agent gives it, sends data and task requests one XML line at a time, and prints the answers.
// Usage: java -cp <data provider classpath> standin.AgentStandIn stubs/agent.properties
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AgentStandIn {

    public static final String DEFAULT_MAIN_CLASS = "com.ibm.tivoli.agent.bmpa.itm_core.Main";

    /** The answer to one data request: the rows (values unescaped) and the error rc, or null if there is none. */
    public static final class Answer {
        public final String id;
        public final List<List<String>> rows;
        public final String errorRc;

        Answer(String id, List<List<String>> rows, String errorRc) {
            this.id = id;
            this.rows = rows;
            this.errorRc = errorRc;
        }
    }

    private final Properties settings;
    private final File candleHome;
    private final long answerTimeoutMillis;
    private Process child;
    private Socket socket;
    private Writer out;
    private int nextId = 1;
    private boolean destroyed;

    // Filled by the reader thread; guarded by "this".
    private final List<String> received = new ArrayList<>();
    private final List<String> configUpdates = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final Map<String, Element> answers = new HashMap<>();
    private List<String> registeredGroups;
    private boolean connectionClosed;

    public AgentStandIn(Properties settings) {
        this.settings = settings;
        this.candleHome = new File(settings.getProperty("candlehome", "candlehome")).getAbsoluteFile();
        this.answerTimeoutMillis = millis("answer.timeout.seconds", 120);
    }

    /** This JVM's class path with absolute entries, since the child runs in candlehome. */
    private static String absoluteClassPath() {
        StringBuilder path = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            path.append(path.length() == 0 ? "" : File.pathSeparator).append(new File(entry).getAbsolutePath());
        }
        return path.toString();
    }

    /** Binds the port, starts the data provider, accepts its connection and returns the registered group names. */
    public List<String> start() throws IOException, InterruptedException {
        new File(candleHome, "logs").mkdirs();
        ServerSocket server = new ServerSocket(Integer.parseInt(settings.getProperty("port", "0")), 1,
                InetAddress.getByName("127.0.0.1"));
        try {
            ProcessBuilder pb = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", absoluteClassPath(),
                    settings.getProperty("main.class", DEFAULT_MAIN_CLASS));
            pb.directory(candleHome);
            pb.redirectErrorStream(true);
            pb.redirectOutput(new File(candleHome, "dp.out"));
            Map<String, String> env = pb.environment();
            env.keySet().removeIf(k -> k.startsWith("KVD_")); // the child sees only the configured sites
            env.put("CP_PORT", String.valueOf(server.getLocalPort()));
            env.put("CANDLEHOME", candleHome.getPath());
            env.put("JAVA_TRACE_LEVEL", settings.getProperty("trace.level", "ERROR"));
            env.put("KQZ_PRODUCT_CODE", "KVD");
            env.put("KVD_RECORD_LIMIT", settings.getProperty("record.limit", "0"));
            String instance = settings.getProperty("instance.name", "");
            if (!instance.isEmpty()) {
                env.put("KVD_INSTANCE_NAME", instance);
            }
            for (int n = 1; !settings.getProperty("site." + n + ".name", "").isEmpty(); n++) {
                env.put("KVD_XDS_IDLABEL_" + n, settings.getProperty("site." + n + ".name"));
                putIfSet(env, "KVD_XDS_KVD_XDS_DELIVERY_CONTROLLER_" + n, "site." + n + ".controller");
                putIfSet(env, "KVD_XDS_KVD_XDS_ODATA_USERNAME_" + n, "site." + n + ".user");
                putIfSet(env, "KVD_XDS_KVD_XDS_ODATA_PASSWORD_" + n, "site." + n + ".password");
                putIfSet(env, "KVD_XDS_KVD_XDS_ODATA_DOMAIN_" + n, "site." + n + ".domain");
            }
            child = pb.start();

            // Wait for the connection, but stop early if the child dies first.
            long deadline = System.currentTimeMillis() + millis("accept.timeout.seconds", 120);
            server.setSoTimeout(1000);
            while (socket == null) {
                try {
                    socket = server.accept();
                } catch (SocketTimeoutException e) {
                    if (!child.isAlive()) {
                        throw new IOException("the data provider ended (exit code " + child.exitValue()
                                + ") without connecting; see " + new File(candleHome, "dp.out"));
                    }
                    if (System.currentTimeMillis() > deadline) {
                        child.destroy();
                        throw new IOException("the data provider did not connect in time; see "
                                + new File(candleHome, "dp.out"));
                    }
                }
            }
        } finally {
            server.close();
        }
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> readLines(in), "cpci-reader");
        reader.setDaemon(true);
        reader.start();

        synchronized (this) {
            long deadline = System.currentTimeMillis() + answerTimeoutMillis;
            while (registeredGroups == null && !connectionClosed && System.currentTimeMillis() < deadline) {
                wait(Math.max(1, deadline - System.currentTimeMillis()));
            }
            if (registeredGroups == null) {
                throw new IOException("no <cpciRegister> line from the data provider");
            }
            return new ArrayList<>(registeredGroups);
        }
    }

    /** Asks for one attribute group on one site (subnode) and waits for the answer. */
    public Answer data(String group, String site) throws IOException, InterruptedException {
        String id = newId();
        send("<dataRequest id=\"" + id + "\"" + subnode(site) + "><attrGroup name=\"" + escape(group)
                + "\"/></dataRequest>");
        Element answer = awaitAnswer(id);
        List<List<String>> rows = new ArrayList<>();
        NodeList instances = answer.getElementsByTagName("in");
        for (int i = 0; i < instances.getLength(); i++) {
            List<String> row = new ArrayList<>();
            NodeList values = ((Element) instances.item(i)).getElementsByTagName("a");
            for (int j = 0; j < values.getLength(); j++) {
                row.add(((Element) values.item(j)).getAttribute("v"));
            }
            rows.add(row);
        }
        NodeList errors = answer.getElementsByTagName("error");
        String rc = errors.getLength() > 0 ? ((Element) errors.item(0)).getAttribute("rc") : null;
        return new Answer(id, rows, rc);
    }

    /** Runs a task (take action) on one site and returns the rc of its taskResponse. */
    public String task(String site, String command) throws IOException, InterruptedException {
        String id = newId();
        send("<taskRequest id=\"" + id + "\"" + subnode(site) + " subnodeType=\"XDS\"><task command=\""
                + escape(command) + "\" user=\"agent\"/></taskRequest>");
        return awaitAnswer(id).getAttribute("rc");
    }

    /** Sends shutdown, waits for the child to end (destroying it if it does not) and returns its exit code. */
    public int shutdown() throws InterruptedException {
        try {
            send("<shutdown/>");
        } catch (IOException e) {
            System.out.println("could not send <shutdown/>: " + e);
        }
        if (!child.waitFor(millis("shutdown.timeout.seconds", 60), TimeUnit.MILLISECONDS)) {
            destroyed = true;
            child.destroy();
            if (!child.waitFor(10, TimeUnit.SECONDS)) {
                child.destroyForcibly().waitFor();
            }
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        return child.exitValue();
    }

    /** True if shutdown() had to destroy the child because it did not end in time. */
    public boolean destroyed() {
        return destroyed;
    }

    public synchronized List<String> receivedLines() {
        return new ArrayList<>(received);
    }

    public synchronized List<String> configUpdates() {
        return new ArrayList<>(configUpdates);
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public File candleHome() {
        return candleHome;
    }

    private void readLines(BufferedReader in) {
        try {
            for (String line; (line = in.readLine()) != null; ) {
                handleLine(line);
            }
        } catch (IOException e) {
            // the connection is gone; treated like end of stream
        }
        synchronized (this) {
            connectionClosed = true;
            notifyAll();
        }
    }

    private synchronized void handleLine(String line) {
        received.add(line);
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(line))).getDocumentElement();
        } catch (Exception e) {
            System.out.println("unparsable line: " + line);
            return;
        }
        switch (root.getTagName()) {
            case "cpciRegister":
                List<String> names = new ArrayList<>();
                NodeList groups = root.getElementsByTagName("attrGroup");
                for (int i = 0; i < groups.getLength(); i++) {
                    names.add(((Element) groups.item(i)).getAttribute("name"));
                }
                registeredGroups = names;
                break;
            case "configUpdate":
                configUpdates.add(line);
                System.out.println("configUpdate: " + line);
                break;
            case "pureEvent":
                events.add(line);
                System.out.println("pureEvent: " + line);
                break;
            case "dataResponse":
            case "taskResponse":
                answers.put(root.getAttribute("id"), root);
                break;
            default:
                System.out.println("other line: " + line);
        }
        notifyAll();
    }

    private synchronized Element awaitAnswer(String id) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + answerTimeoutMillis;
        while (!answers.containsKey(id) && !connectionClosed && System.currentTimeMillis() < deadline) {
            wait(Math.max(1, deadline - System.currentTimeMillis()));
        }
        Element answer = answers.remove(id);
        if (answer == null) {
            throw new IOException(connectionClosed ? "the data provider closed the connection before answering request " + id
                    : "no answer to request " + id + " within " + answerTimeoutMillis / 1000 + " s");
        }
        return answer;
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private void send(String line) throws IOException {
        synchronized (out) {
            out.write(line + "\n");
            out.flush();
        }
    }

    private String subnode(String site) {
        return site == null || site.isEmpty() ? "" : " subnode=\"" + escape(site) + "\"";
    }

    private void putIfSet(Map<String, String> env, String variable, String setting) {
        String value = settings.getProperty(setting);
        if (value != null) {
            env.put(variable, value);
        }
    }

    private long millis(String setting, int defaultSeconds) {
        return Long.parseLong(settings.getProperty(setting, String.valueOf(defaultSeconds)).trim()) * 1000;
    }

    static String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -cp <classpath> standin.AgentStandIn <settings.properties>");
            System.exit(2);
        }
        Properties settings = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
            settings.load(r);
        }
        AgentStandIn agent = new AgentStandIn(settings);
        System.out.println("starting the data provider; its output goes to " + new File(agent.candleHome(), "dp.out"));
        List<String> groups;
        try {
            groups = agent.start();
        } catch (IOException e) {
            System.out.println("start failed: " + e.getMessage());
            System.exit(1);
            return;
        }
        System.out.println("registered " + groups.size() + " attribute groups: " + String.join(", ", groups));

        for (int k = 1; settings.getProperty("request." + k) != null; k++) {
            String request = settings.getProperty("request." + k).trim();
            String[] words = request.split("\\s+", 3);
            System.out.println("request." + k + ": " + request);
            try {
                if (words[0].equals("data") && words.length == 3) {
                    Answer answer = agent.data(words[1], words[2]);
                    System.out.println("  dataResponse id=" + answer.id + ", " + answer.rows.size() + " rows");
                    for (List<String> row : answer.rows) {
                        System.out.println("  row: " + row);
                    }
                    if (answer.errorRc != null) {
                        System.out.println("  error rc=" + answer.errorRc);
                    }
                } else if (words[0].equals("task") && words.length == 3) {
                    System.out.println("  taskResponse rc=" + agent.task(words[1], words[2]));
                } else {
                    System.out.println("  not understood; expected 'data <AttributeGroup> <Site>' or 'task <Site> <command>'");
                }
            } catch (IOException e) {
                System.out.println("  " + e.getMessage());
            }
        }

        System.out.println("sending <shutdown/>");
        int exitCode = agent.shutdown();
        if (agent.destroyed()) {
            System.out.println("the data provider did not end in time and was destroyed; exit code " + exitCode);
        } else {
            System.out.println("the data provider ended with exit code " + exitCode);
        }
    }
}
