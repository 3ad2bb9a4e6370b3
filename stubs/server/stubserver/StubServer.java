// Stand-in for the app's backend (NOT the real one): a small working replacement written from the
// app's own requests and parsers, on the JDK's HttpServer. State is seeded from a plain data file
// (default stubs/server/data.txt, or -Dstubserver.data / constructor arg) and kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public class StubServer {
    private static final String[][] KINDS = {
            {"celular", "numCel", "senha", "idCel", "idBase"},
            {"entregador", "idBase", "idEntregador", "entregador", "senha", "aplicativo"},
            {"rota", "idBase", "idMov", "idRota", "rota", "idPontoDasa"},
            {"ponto", "idMov", "idSol", "idRota", "idPonto", "idBase", "sequencia", "tipoPonto", "ponto",
                    "endereco", "complemento", "bairro", "cidade", "uf", "horaIniPrev", "dtIniPrev", "processo"},
            {"ocorrencia", "idOcorrencia", "ocorrencia", "tipo"},
            {"checklist", "id", "item"},
            {"versao", "ultimaVersao", "apkPath"}};
    private static final Set<String> NUMERIC = new HashSet<>(Arrays.asList("idCel", "idBase", "idEntregador",
            "idMov", "idRota", "idSol", "idPonto", "sequencia", "tipoPonto", "idOcorrencia", "tipo", "id"));
    /** Bytes served at the apk path: a small stand-in file, not an installable app. */
    public static final byte[] APK_BYTES = "stand-in apk file of stubserver\n".getBytes(StandardCharsets.UTF_8);

    /** Seed records by kind (celular, entregador, rota, ponto, ocorrencia, checklist, versao), in file order. */
    public final Map<String, List<Map<String, String>>> seed = new LinkedHashMap<>();
    /** idMov -> all fields posted by inicioRotaDomi.php (odometro, placa, latIni, lonIni, ...). */
    public final Map<Integer, Map<String, String>> startedRoutes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** idSol -> all fields posted by syncSolicitacaoDomi.php (last sync wins). */
    public final Map<Integer, Map<String, String>> syncedPoints = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Each accepted syncChecklistVeicularDomi.php post (idMov, dtInicio, dtResposta, itens = raw JSON). */
    public final List<Map<String, String>> checklistSyncs = Collections.synchronizedList(new ArrayList<>());
    /** operacaoMobile -> image file reassembled from all its parts. */
    public final Map<String, File> photoFiles = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Version handed out by buscaVersaoDomi.php; seeded from the data file, tests may change it. */
    public volatile String ultimaVersao;

    private final Map<String, TreeMap<Integer, String>> photoParts = new HashMap<>();
    private final int port;
    private final File photoDir;
    private final String apkPath;
    private HttpServer http;

    public StubServer() throws IOException {
        this(8089, null, null);
    }

    /** @param dataFile null: -Dstubserver.data or "stubs/server/data.txt"; photoDir null: -Dstubserver.photos or a new temp dir. */
    public StubServer(int port, String dataFile, File photoDir) throws IOException {
        this.port = port;
        if (dataFile == null) dataFile = System.getProperty("stubserver.data", "stubs/server/data.txt");
        for (String[] k : KINDS) seed.put(k[0], new ArrayList<>());
        for (String line : Files.readAllLines(new File(dataFile).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            String[] keys = kind(f[0]);
            if (keys.length != f.length) throw new IOException("bad line in " + dataFile + ": " + line);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < keys.length; i++) row.put(keys[i], f[i].trim());
            seed.get(f[0]).add(row);
        }
        Map<String, String> v = seed.get("versao").get(0);
        ultimaVersao = v.get("ultimaVersao");
        apkPath = v.get("apkPath");
        if (photoDir == null) photoDir = System.getProperty("stubserver.photos") != null
                ? new File(System.getProperty("stubserver.photos")) : Files.createTempDirectory("stubserver-photos").toFile();
        photoDir.mkdirs();
        this.photoDir = photoDir;
    }

    private static String[] kind(String name) throws IOException {
        for (String[] k : KINDS) if (k[0].equals(name)) return k;
        throw new IOException("unknown record kind: " + name);
    }

    public int getPort() { return port; }

    public File getPhotoDir() { return photoDir; }

    public String getApkUrl() { return "http://localhost:" + port + apkPath; }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null, null);
        s.start();
        System.out.println("stubserver (backend stand-in) on http://localhost:" + s.port + "/mobile/ , port " + s.port
                + ", photos in " + s.photoDir);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals(apkPath)) { send(ex, 200, "application/vnd.android.package-archive", APK_BYTES); return; }
            Map<String, String> p = form(ex);
            String name = path.startsWith("/mobile/") ? path.substring(8) : "";
            String body = answer(name, p);
            if (body == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, body.startsWith("{") ? "application/json; charset=UTF-8" : "text/html; charset=UTF-8",
                    body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    // ---- endpoints ----

    private static final String NO = "{\"confirma\":\"0\"}", YES = "{\"confirma\":\"1\"}";

    private synchronized String answer(String name, Map<String, String> p) throws IOException {
        switch (name) {
            case "ativaCel.php": {
                Map<String, String> cel = find("celular", "numCel", digits(p.get("numCel")));
                if (cel == null || !cel.get("senha").equals(p.get("senha"))) return NO;
                return "{\"confirma\":\"1\",\"idCel\":" + cel.get("idCel") + ",\"idBase\":" + cel.get("idBase")
                        + ",\"dadosEntregador\":" + couriers(cel.get("idBase")) + "}";
            }
            case "buscaSenhas.php": {
                String list = couriers(p.get("idBase"));
                return list.equals("[]") ? NO : "{\"confirma\":\"1\",\"dadosEntregador\":" + list + "}";
            }
            case "buscaRotasDomi.php": {
                Map<String, String> cel = phone(p);
                if (cel == null || !cel.get("idBase").equals(p.get("idBase"))) return NO;
                List<Map<String, String>> rotas = new ArrayList<>();
                for (Map<String, String> r : seed.get("rota"))
                    if (r.get("idBase").equals(p.get("idBase")) && !startedRoutes.containsKey(Integer.valueOf(r.get("idMov")))) rotas.add(r);
                return "{\"confirma\":\"1\",\"dados\":" + array(rotas) + "}";
            }
            case "buscaVersaoDomi.php": {
                if (find("celular", "idCel", p.get("idCel")) == null) return NO;
                String dados = "{\"ultimaVersao\":" + str(ultimaVersao) + ",\"urlVersao\":" + str(getApkUrl()) + "}";
                return "{\"confirma\":\"1\",\"dados\":" + str(dados) + "}"; // dados is a string holding JSON
            }
            case "inicioRotaDomi.php": {
                Map<String, String> cel = phone(p), rota = find("rota", "idMov", p.get("idMov"));
                if (cel == null || rota == null || !rota.get("idBase").equals(cel.get("idBase"))
                        || !rota.get("idBase").equals(p.get("idBase")) || startedRoutes.containsKey(Integer.valueOf(rota.get("idMov"))))
                    return NO;
                Map<String, String> courier = find("entregador", "idEntregador", p.get("idEntregador"));
                if (courier == null || !courier.get("idBase").equals(rota.get("idBase"))) return NO;
                startedRoutes.put(Integer.valueOf(rota.get("idMov")), p);
                return "{\"confirma\":\"1\",\"checklist\":" + array(seed.get("checklist")) + "}";
            }
            case "buscaPontosDomi.php": {
                if (find("rota", "idMov", p.get("idMov")) == null) return NO;
                List<Map<String, String>> pontos = new ArrayList<>();
                for (Map<String, String> pt : seed.get("ponto"))
                    if (pt.get("idMov").equals(p.get("idMov")) && !syncedPoints.containsKey(Integer.valueOf(pt.get("idSol")))) pontos.add(pt);
                return "{\"confirma\":\"1\",\"pontos\":" + array(pontos) + "}";
            }
            case "buscaOcorrencias.php":
                if (find("celular", "idCel", p.get("idCel")) == null) return NO;
                return "{\"confirma\":\"1\",\"ocorrencias\":" + array(seed.get("ocorrencia")) + "}";
            case "syncSolicitacaoDomi.php": {
                Map<String, String> pt = find("ponto", "idSol", p.get("idSol"));
                if (pt == null || !pt.get("idMov").equals(p.get("idMov"))) return "ERRO";
                syncedPoints.put(Integer.valueOf(pt.get("idSol")), p);
                return "OK";
            }
            case "syncChecklistVeicularDomi.php":
                if (find("rota", "idMov", p.get("idMov")) == null || p.get("itens") == null) return "ERRO";
                checklistSyncs.add(p);
                return "OK";
            case "syncFotoDomi.php":
                return photo(p) ? YES : NO;
            default:
                return null;
        }
    }

    /** Keeps one part; once all `partes` parts of an operacaoMobile arrived, joins them by parte and decodes the image. */
    private boolean photo(Map<String, String> p) throws IOException {
        String op = p.get("operacaoMobile"), foto = p.get("foto"), idSol = p.get("idSol");
        if (find("rota", "idMov", p.get("idMov")) == null || op == null || op.isEmpty() || foto == null) return false;
        if (idSol != null && !idSol.equals("0")) {
            Map<String, String> pt = find("ponto", "idSol", idSol);
            if (pt == null || !pt.get("idMov").equals(p.get("idMov"))) return false;
        }
        int parte, partes;
        try {
            parte = Integer.parseInt(p.get("parte"));
            partes = Integer.parseInt(p.get("partes"));
            if (p.get("tamanho") != null && Integer.parseInt(p.get("tamanho")) != foto.length()) return false;
        } catch (NumberFormatException e) {
            return false;
        }
        if (partes < 1) return false;
        if (photoFiles.containsKey(op)) return true; // a resent part of a finished photo
        TreeMap<Integer, String> parts = photoParts.computeIfAbsent(op, k -> new TreeMap<>());
        parts.put(parte, foto);
        if (parts.size() < partes) return true;
        StringBuilder all = new StringBuilder();
        for (String s : parts.values()) all.append(s);
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(all.toString());
        } catch (IllegalArgumentException e) {
            parts.remove(parte);
            return false;
        }
        File f = new File(photoDir, op.replaceAll("[^A-Za-z0-9_.-]", "_") + "_tipo" + p.get("tipoFoto") + ".jpg");
        Files.write(f.toPath(), img);
        photoParts.remove(op);
        photoFiles.put(op, f);
        return true;
    }

    // ---- state helpers ----

    private Map<String, String> find(String kind, String key, String value) {
        for (Map<String, String> r : seed.get(kind))
            if (r.get(key).equals(key.equals("numCel") ? digits(value) : value)) return r;
        return null;
    }

    private static String digits(String s) {
        return s == null ? null : s.replaceAll("[^0-9]", "");
    }

    /** The registered phone matching idCel and numCel of the request, or null. */
    private Map<String, String> phone(Map<String, String> p) {
        Map<String, String> cel = find("celular", "idCel", p.get("idCel"));
        return cel != null && cel.get("numCel").equals(digits(p.get("numCel"))) ? cel : null;
    }

    private String couriers(String idBase) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> e : seed.get("entregador")) if (e.get("idBase").equals(idBase)) list.add(e);
        return array(list);
    }

    // ---- JSON output ----

    private static String array(List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> r : rows) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, String> e : r.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                boolean num = NUMERIC.contains(e.getKey()) && e.getValue().matches("-?[0-9]+");
                sb.append(str(e.getKey())).append(':').append(num ? e.getValue() : str(e.getValue()));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
