// A plain stand-in for the Citrix Monitor Service OData API (v2) of a Delivery Controller, written from this
// project's callers (ODataCaller, EntityToResourceHelper, RelationshipHelper).
// It serves the entity sets from a JSON data file (stubs/monitor-data.json) as {"value":[...]} and applies
// the $filter forms that ODataCaller sends. It is not Citrix code and knows only what the callers need.
// Usage: java -cp <classpath with Jackson> standin.MonitorServiceStandIn port=8080 data=stubs/monitor-data.json
//        user=odata password=secret domain=XD [controller2=127.0.0.1:8081] [delay.Sessions=3] [name=value ...]
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings (name=value): port (0 = a free port), data (the JSON data file), user, password, domain (the HTTP Basic
 * credentials accepted), delay.&lt;EntitySet&gt; (seconds to wait before answering a request for that set, e.g.
 * delay.Sessions=3; the navigation DesktopGroups(guid'..')/Applications counts as DesktopGroups), controller
 * (default 127.0.0.1:&lt;port&gt;) and any other name, all usable as ${name} in the data file's strings.
 * <p>
 * Data file: an object with one array per entity set ("Applications", ..., "Users") and
 * "DesktopGroupApplications": {"&lt;desktop group Id&gt;": ["&lt;application Id&gt;", ...]}. In string values, ${name} is
 * replaced by the setting of that name ("" if unset), and a whole value "now", "now-10m", "now+2h" (units s, m, h, d)
 * becomes that UTC time as yyyy-MM-dd'T'HH:mm:ss, computed once per request, before filtering and serving.
 */
public class MonitorServiceStandIn {

    static final String ROOT = "/Citrix/Monitor/OData/v2/Data";
    static final List<String> ENTITY_SETS = Arrays.asList("Applications", "ApplicationInstances", "Catalogs",
        "ConnectionFailureLogs", "Connections", "DesktopGroups", "Hypervisors", "LoadIndexes", "MachineFailureLogs",
        "Machines", "Sessions", "Users");
    static final String GROUP_APPLICATIONS = "DesktopGroupApplications";
    static final Pattern NAVIGATION = Pattern.compile("DesktopGroups\\(guid'([^']*)'\\)/Applications");
    static final Pattern RELATIVE_DATE = Pattern.compile("now(?:([+-])(\\d+)([smhd]))?");
    static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");
    static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Properties settings;
    private final ObjectMapper mapper = new ObjectMapper();
    private JsonNode data;
    private HttpServer server;
    private ExecutorService executor;

    public MonitorServiceStandIn(Properties settings) {
        this.settings = (Properties) settings.clone();
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        for (String arg : args) {
            int equals = arg.indexOf('=');
            if (equals < 1) {
                throw new IllegalArgumentException("Expected name=value, got <" + arg + ">");
            }
            settings.setProperty(arg.substring(0, equals), arg.substring(equals + 1));
        }
        MonitorServiceStandIn standIn = new MonitorServiceStandIn(settings);
        standIn.start();
        System.out.println("Citrix Monitor Service stand-in listening on http://127.0.0.1:" + standIn.getPort() + ROOT + "/");
    }

    public void start() throws IOException {
        String dataFile = settings.getProperty("data");
        if (dataFile == null) {
            throw new IllegalArgumentException("The setting data=<path to the JSON data file> is missing");
        }
        data = mapper.readTree(new File(dataFile));
        int port = Integer.parseInt(settings.getProperty("port", "0"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        if (!settings.containsKey("controller")) {
            settings.setProperty("controller", "127.0.0.1:" + getPort());
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Citrix Monitor Service\"");
                send(exchange, 401, "text/plain", "Unauthorized");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals(ROOT) || path.equals(ROOT + "/")) {
                ArrayNode sets = mapper.createArrayNode();
                for (String set : ENTITY_SETS) {
                    sets.addObject().put("name", set).put("kind", "EntitySet").put("url", set);
                }
                sendValue(exchange, sets);
                return;
            }
            String name = path.startsWith(ROOT + "/") ? path.substring(ROOT.length() + 1) : "";
            Matcher navigation = NAVIGATION.matcher(name);
            if (!ENTITY_SETS.contains(name) && !navigation.matches()) {
                send(exchange, 404, "text/plain", "Not found: " + path);
                return;
            }
            String delay = settings.getProperty("delay." + name.split("[(/]")[0]);
            if (delay != null) {
                Thread.sleep((long) (Double.parseDouble(delay) * 1000));
            }
            Predicate<JsonNode> filter = null;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            // Only $filter is read from the query. Other OData query options such as $top, $skip,
            // $orderby, $select and $expand are ignored, so every matching entity comes back in
            // data-file order in a single response. An OData service applies those options.
            for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String decoded = URLDecoder.decode(parameter, "UTF-8");
                if (decoded.startsWith("$filter=")) {
                    filter = new FilterParser(decoded.substring("$filter=".length())).parse();
                }
            }
            if (navigation.matches() && !containsId(data.path("DesktopGroups"), navigation.group(1))) {
                send(exchange, 404, "text/plain", "No such DesktopGroup: " + navigation.group(1));
                return;
            }
            LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
            ArrayNode value = mapper.createArrayNode();
            for (JsonNode entity : entities(name, navigation)) {
                ObjectNode resolved = resolve(entity, now);
                if (filter == null || filter.test(resolved)) {
                    value.add(resolved);
                }
            }
            sendValue(exchange, value);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "Bad Request: " + e);
        } finally {
            exchange.close();
        }
    }

    /** The entities of a set, or for DesktopGroups(guid'id')/Applications those Applications listed for that group. */
    private Iterable<JsonNode> entities(String name, Matcher navigation) {
        if (!navigation.matches()) {
            return data.path(name);
        }
        ArrayNode applications = mapper.createArrayNode();
        for (JsonNode applicationId : data.path(GROUP_APPLICATIONS).path(navigation.group(1))) {
            for (JsonNode application : data.path("Applications")) {
                if (application.path("Id").asText().equals(applicationId.asText())) {
                    applications.add(application);
                }
            }
        }
        return applications;
    }

    private static boolean containsId(JsonNode entities, String id) {
        for (JsonNode entity : entities) {
            if (entity.path("Id").asText().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** A copy of the entity with ${name} replaced in strings and relative dates turned into UTC dates. */
    private ObjectNode resolve(JsonNode entity, LocalDateTime now) {
        ObjectNode copy = entity.deepCopy();
        for (Iterator<Map.Entry<String, JsonNode>> fields = copy.fields(); fields.hasNext(); ) {
            Map.Entry<String, JsonNode> field = fields.next();
            if (field.getValue().isTextual()) {
                field.setValue(new TextNode(resolve(field.getValue().textValue(), now)));
            }
        }
        return copy;
    }

    private String resolve(String text, LocalDateTime now) {
        Matcher variable = VARIABLE.matcher(text);
        StringBuffer substituted = new StringBuffer();
        while (variable.find()) {
            variable.appendReplacement(substituted, Matcher.quoteReplacement(settings.getProperty(variable.group(1), "")));
        }
        variable.appendTail(substituted);
        Matcher relative = RELATIVE_DATE.matcher(substituted);
        if (!relative.matches()) {
            return substituted.toString();
        }
        LocalDateTime date = now;
        if (relative.group(1) != null) {
            long amount = Long.parseLong(relative.group(2)) * (relative.group(1).equals("-") ? -1 : 1);
            switch (relative.group(3)) {
                case "s": date = now.plusSeconds(amount); break;
                case "m": date = now.plusMinutes(amount); break;
                case "h": date = now.plusHours(amount); break;
                default: date = now.plusDays(amount); break;
            }
        }
        return date.format(DATE_FORMAT);
    }

    /**
     * Only HTTP Basic credentials are accepted here, checked against the domain, user and password
     * settings, with the domain compared case-insensitively. The Citrix Monitor Service uses
     * Windows authentication, so it answers with an NTLM or Negotiate challenge rather than a
     * Basic one.
     */
    private boolean authorized(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return false;
        }
        // Apache HttpClient sends NTCredentials as "DOMAIN\\user:password", the domain upper-cased.
        String principal = credentials.substring(0, colon);
        int backslash = principal.indexOf('\\');
        String domain = backslash < 0 ? "" : principal.substring(0, backslash);
        return domain.equalsIgnoreCase(settings.getProperty("domain", ""))
            && principal.substring(backslash + 1).equals(settings.getProperty("user", ""))
            && credentials.substring(colon + 1).equals(settings.getProperty("password", ""));
    }

    private void sendValue(HttpExchange exchange, ArrayNode value) throws IOException {
        ObjectNode body = mapper.createObjectNode();
        body.set("value", value);
        send(exchange, 200, "application/json", mapper.writeValueAsString(body));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /**
     * $filter grammar (what ODataCaller sends): or-expression := and-expression ("or" and-expression)*;
     * and-expression := primary ("and" primary)*; primary := "(" or-expression ")" | operand ("eq"|"ne"|"ge") operand;
     * operand := property name | null | true | false | number | 'string' | datetime'yyyy-MM-ddTHH:mm:ss'.
     */
    static final class FilterParser {
        private final String text;
        private int position;

        FilterParser(String text) {
            this.text = text;
        }

        Predicate<JsonNode> parse() {
            Predicate<JsonNode> predicate = orExpression();
            skipSpaces();
            if (position < text.length()) {
                throw new IllegalArgumentException("Unexpected <" + text.substring(position) + "> in $filter");
            }
            return predicate;
        }

        private Predicate<JsonNode> orExpression() {
            Predicate<JsonNode> predicate = andExpression();
            while (keyword("or")) {
                predicate = predicate.or(andExpression());
            }
            return predicate;
        }

        private Predicate<JsonNode> andExpression() {
            Predicate<JsonNode> predicate = primary();
            while (keyword("and")) {
                predicate = predicate.and(primary());
            }
            return predicate;
        }

        private Predicate<JsonNode> primary() {
            skipSpaces();
            if (position < text.length() && text.charAt(position) == '(') {
                position++;
                Predicate<JsonNode> predicate = orExpression();
                skipSpaces();
                if (position >= text.length() || text.charAt(position) != ')') {
                    throw new IllegalArgumentException("Missing ) in $filter");
                }
                position++;
                return predicate;
            }
            Function<JsonNode, Object> left = operand();
            String operator = word();
            Function<JsonNode, Object> right = operand();
            switch (operator) {
                case "eq": return entity -> compare(left.apply(entity), right.apply(entity)) == 0;
                case "ne": return entity -> compare(left.apply(entity), right.apply(entity)) != 0;
                case "ge": return entity -> {
                    Object a = left.apply(entity), b = right.apply(entity);
                    return a != null && b != null && compare(a, b) >= 0;
                };
                default: throw new IllegalArgumentException("Unknown operator <" + operator + "> in $filter");
            }
        }

        private Function<JsonNode, Object> operand() {
            skipSpaces();
            if (text.startsWith("datetime'", position)) {
                position += "datetime".length();
                LocalDateTime date = LocalDateTime.parse(quoted());
                return entity -> date;
            }
            if (position < text.length() && text.charAt(position) == '\'') {
                String string = quoted();
                return entity -> string;
            }
            String word = word();
            if (word.equals("null")) {
                return entity -> null;
            }
            if (word.equals("true") || word.equals("false")) {
                Boolean bool = Boolean.valueOf(word);
                return entity -> bool;
            }
            if (word.matches("-?\\d+(\\.\\d+)?")) {
                BigDecimal number = new BigDecimal(word);
                return entity -> number;
            }
            // A property name that the entity does not have resolves to null, the same as a JSON
            // null value. So "Foo eq null" matches instead of failing. An OData service rejects a
            // $filter that names an unknown property with an error.
            return entity -> {
                JsonNode value = entity.path(word);
                if (value.isNumber()) return value.decimalValue();
                if (value.isBoolean()) return value.booleanValue();
                if (value.isTextual()) return value.textValue();
                return null;
            };
        }

        /** A 'quoted' string at the position; '' inside stands for one quote. */
        private String quoted() {
            StringBuilder string = new StringBuilder();
            position++;
            while (true) {
                if (position >= text.length()) {
                    throw new IllegalArgumentException("Unterminated string in $filter");
                }
                char c = text.charAt(position++);
                if (c == '\'') {
                    if (position < text.length() && text.charAt(position) == '\'') {
                        position++;
                    } else {
                        return string.toString();
                    }
                }
                string.append(c);
            }
        }

        private String word() {
            skipSpaces();
            int start = position;
            while (position < text.length() && " ()'".indexOf(text.charAt(position)) < 0) {
                position++;
            }
            if (start == position) {
                throw new IllegalArgumentException("Expected a word at <" + text.substring(start) + "> in $filter");
            }
            return text.substring(start, position);
        }

        private boolean keyword(String keyword) {
            skipSpaces();
            int end = position + keyword.length();
            if (text.startsWith(keyword, position) && (end == text.length() || " (".indexOf(text.charAt(end)) >= 0)) {
                position = end;
                return true;
            }
            return false;
        }

        private void skipSpaces() {
            while (position < text.length() && text.charAt(position) == ' ') {
                position++;
            }
        }

        /** 0 when equal (null equals only null), else the order; a date compares with a string holding a date. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static int compare(Object a, Object b) {
            if (a == null || b == null) {
                return a == b ? 0 : 1;
            }
            if (a instanceof LocalDateTime && b instanceof String) {
                b = LocalDateTime.parse((String) b);
            } else if (b instanceof LocalDateTime && a instanceof String) {
                a = LocalDateTime.parse((String) a);
            }
            if (a.getClass() == b.getClass()) {
                return ((Comparable) a).compareTo(b);
            }
            return a.toString().compareTo(b.toString());
        }
    }
}
