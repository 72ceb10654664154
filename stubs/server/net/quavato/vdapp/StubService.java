/*
 * The methods of the server stand-in (StubServer) that SyncServiceVD calls, each answer computed
 * from the seed data in stubs/server/data and from what the stand-in received. A wrong usr/pas, an
 * unknown wkey or a bad request throws, which StubServer answers as a SOAP fault.
 */
package net.quavato.vdapp;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class StubService {

    /** The data set's tables in the order they are written; the tags are the .tsv headers. */
    private static final String[] TABLES = {"ProductoFamilia", "ProductoMarca", "ProductoListaPrecio", "ClienteListaPrecio",
            "Producto", "ProductoListaPrecioItem", "ProductoStock", "Cliente", "Venta", "Combo", "ComboGrupo", "ComboItem",
            "ComboGrupoItem", "Promociones", "Secuencias"};
    private static final Pattern RECORD = Pattern.compile("<(ord|item|track|cob|cobitem)(\\d+)>(.*?)</\\1\\2>", Pattern.DOTALL);

    private StubService() {
    }

    static String call(String method, Map<String, String> p) {
        if (!method.equals("ServiceAlive")
                && !(functions.getSrvUserName().equals(p.get("usr")) && functions.getSrvPassword().equals(p.get("pas")))) {
            throw new IllegalArgumentException("Usuario o clave del servicio incorrectos");
        }
        switch (method) {
            case "ServiceAlive":
                return "Alive";
            case "GetUserData":
                Map<String, String> user = find(users(), "llave", p.get("llave"));
                return user == null ? "" : config(user);
            case "GetDataSetFile":
                return dataSetFile(p.get("vid"), p.get("wkey"));
            case "SetLastUpdateForVendedorID":
                if (find(users(), "vid", p.get("vid")) == null) throw new IllegalArgumentException("Vendedor desconocido");
                Map<String, String> update = new LinkedHashMap<>();
                update.put("vid", p.get("vid"));
                update.put("fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                StubServer.store("actualizaciones", "vid", List.of(update));
                return update.get("fecha");
            case "UploadOrders":
                return uploadOrders(p.get("file"), p.get("wkey"));
            case "AltaClienteWeb":
                return altaCliente(p.get("xml"));
            case "VerificarPedidosExistentes":
                return verificarPedidos(p.get("datospedidos"));
            default:
                throw new IllegalArgumentException("Metodo desconocido: " + method);
        }
    }

    //region Users
    /** Seed sellers, then one client user for each client signed up by AltaClienteWeb. */
    private static List<Map<String, String>> users() {
        List<Map<String, String>> users = table("Vendedor");
        for (Map<String, String> c : StubServer.clients()) {
            String id = c.get("ClienteID");
            Map<String, String> u = new LinkedHashMap<>();
            u.put("llave", c.get("llave"));
            u.put("uid", String.valueOf(1000 + Integer.parseInt(id)));
            u.put("nom", "cliente" + id);
            u.put("nco", c.get("RazonSocial"));
            u.put("vid", c.get("VendedorID"));
            for (String tag : new String[]{"ppe", "pcb"}) u.put(tag, "99");
            u.put("npe", "0");
            u.put("ncb", "0");
            u.put("tid", "1");
            u.put("cli", String.valueOf(Integer.parseInt(id) % 1000000));
            u.put("cwk", id);
            u.put("wke", "WC" + id);
            u.put("ecl", "True");
            u.put("rli", "True");
            users.add(u);
        }
        return users;
    }

    /** The user's tagged config; its last order and collection numbers count those received. */
    private static String config(Map<String, String> user) {
        Map<String, String> c = new LinkedHashMap<>(user);
        c.remove("llave");
        c.put("npe", lastNumber(StubServer.orders(), user, "ppe", "npe"));
        c.put("ncb", lastNumber(StubServer.cobros(), user, "pcb", "ncb"));
        return StubServer.tagged(c);
    }

    private static String lastNumber(List<Map<String, String>> received, Map<String, String> user, String prefix, String number) {
        int last = Integer.parseInt(user.get(number));
        for (Map<String, String> r : received) {
            if (user.get("wke").equals(r.get("wkey")) && user.get(prefix).equals(r.get("pre"))) {
                last = Math.max(last, Integer.parseInt(r.get("num")));
            }
        }
        return String.valueOf(last);
    }

    private static Map<String, String> userByWebKey(String wkey) {
        Map<String, String> user = find(users(), "wke", wkey);
        if (user == null) throw new IllegalArgumentException("Clave web desconocida");
        return user;
    }
    //endregion

    //region Data set
    /** Writes the gzipped data set for the seller (or client user) and tells its name and size. */
    private static String dataSetFile(String vid, String wkey) {
        Map<String, String> user = userByWebKey(wkey);
        if (!user.get("vid").equals(vid)) throw new IllegalArgumentException("Clave web de otro vendedor");
        boolean esCliente = user.get("ecl").equalsIgnoreCase("True");
        List<Map<String, String>> clientes = new ArrayList<>();
        List<Map<String, String>> all = table("Cliente");
        all.addAll(StubServer.clients());
        for (Map<String, String> c : all) {
            if (esCliente ? user.get("llave").equals(c.get("llave")) : c.get("VendedorID").equals(vid)) clientes.add(c);
        }
        // Open sales of those clients, less what the collections received paid of them.
        List<Map<String, String>> ventas = new ArrayList<>();
        List<Map<String, String>> cobroItems = StubServer.cobroItems();
        for (Map<String, String> v : table("Venta")) {
            if (find(clientes, "ClienteID", v.get("ClienteID")) == null) continue;
            BigDecimal pagado = BigDecimal.ZERO;
            for (Map<String, String> ci : cobroItems) {
                if (v.get("VentaID").equals(ci.get("vid"))) pagado = pagado.add(new BigDecimal(ci.get("imp")));
            }
            BigDecimal saldo = new BigDecimal(v.get("Saldo")).subtract(pagado);
            if (saldo.signum() > 0) {
                v.put("Cobrado", new BigDecimal(v.get("Cobrado")).add(pagado).stripTrailingZeros().toPlainString());
                v.put("Saldo", saldo.stripTrailingZeros().toPlainString());
                ventas.add(v);
            }
        }
        String name = "DataSet" + functions.padL(vid, "0", 5) + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".VDZ";
        Path file = StubServer.FILES.resolve(name);
        int count = 0;
        try (Writer out = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(file)), StandardCharsets.UTF_8)) {
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>\n");
            for (String t : TABLES) {
                List<Map<String, String>> rows = t.equals("Cliente") ? clientes : t.equals("Venta") ? ventas : table(t);
                List<String> columns = header(t);
                for (Map<String, String> row : rows) {
                    out.write("<" + t + ">\n");
                    for (String col : columns) out.write("<" + col + ">" + row.get(col) + "</" + col + ">\n");
                    out.write("</" + t + ">\n");
                    count++;
                }
            }
            out.write("</NewDataSet>\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            return "<reccount>" + count + "</reccount><filename>" + name + "</filename><filesize>" + Files.size(file) + "</filesize>";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    //endregion

    //region Received
    /** Reads the gzipped export that arrived by FTP, stores its records and answers their counts. */
    private static String uploadOrders(String fileName, String wkey) {
        userByWebKey(wkey);
        String text;
        try (InputStream in = new GZIPInputStream(Files.newInputStream(StubServer.FILES.resolve(fileName)))) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("No se pudo leer " + fileName);
        }
        Map<String, List<Map<String, String>>> got = new HashMap<>();
        for (String kind : new String[]{"ord", "item", "track", "cob", "cobitem"}) got.put(kind, new ArrayList<>());
        Matcher m = RECORD.matcher(text);
        while (m.find()) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("wkey", wkey);
            r.putAll(StubServer.tags(m.group(3)));
            got.get(m.group(1)).add(r);
        }
        StubServer.store("orders", "pid", got.get("ord"));
        StubServer.store("items", "pid", got.get("item"));
        StubServer.store("tracks", "tid", got.get("track"));
        StubServer.store("cobros", "cid", got.get("cob"));
        StubServer.store("cobrositems", "cid", got.get("cobitem"));
        return "<orders>" + got.get("ord").size() + "</orders><items>" + got.get("item").size() + "</items><cobros>"
                + got.get("cob").size() + "</cobros><cobrositems>" + got.get("cobitem").size() + "</cobrositems><tracks>"
                + got.get("track").size() + "</tracks>";
    }

    /** Which of the orders listed (<regs>N</regs><rK><p>id</p><c>n</c></rK>) were received. */
    private static String verificarPedidos(String datos) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        List<Map<String, String>> orders = StubServer.orders();
        List<Map<String, String>> orderItems = StubServer.items();
        Matcher m = Pattern.compile("<p>(.*?)</p>").matcher(datos);
        while (m.find()) {
            String pid = m.group(1);
            if (find(orders, "pid", pid) != null) {
                n++;
                long items = orderItems.stream().filter(i -> pid.equals(i.get("pid"))).count();
                sb.append("<r").append(n).append("><p>").append(pid).append("</p><c>").append(items).append("</c></r").append(n).append('>');
            }
        }
        return n == 0 ? "NINGUNO" : "<regs>" + n + "</regs>" + sb;
    }

    /**
     * Stores the client of <CLI><NOM>..</NOM>...</CLI> (parsed as XML, so a text that is not well
     * formed is refused) under a new key. Its id follows the app's scheme: the n-th client signed up
     * for seller V is V*1000000+n.
     */
    private static synchronized String altaCliente(String xml) {
        Element cli;
        try {
            cli = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("XML no valido: " + e.getMessage());
        }
        Map<String, String> f = new HashMap<>();
        for (String t : new String[]{"NOM", "CUI", "DOM", "LIS", "TEL", "LAT", "LNG", "VEN", "EMA"}) {
            NodeList n = cli.getElementsByTagName(t);
            f.put(t, n.getLength() > 0 ? n.item(0).getTextContent().trim() : "");
        }
        int id = Integer.parseInt(f.get("VEN")) * 1000000;
        for (Map<String, String> c : StubServer.clients()) if (c.get("VendedorID").equals(f.get("VEN"))) id++;
        String key;
        SecureRandom random = new SecureRandom();
        do {
            StringBuilder sb = new StringBuilder();
            while (sb.length() < 20) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            key = sb.toString();
        } while (find(users(), "llave", key) != null);
        Map<String, String> c = new LinkedHashMap<>();
        c.put("ClienteID", String.valueOf(id + 1));
        c.put("RazonSocial", f.get("NOM"));
        c.put("CUIT", f.get("CUI"));
        c.put("Domicilio", f.get("DOM"));
        c.put("Telefono", f.get("TEL"));
        c.put("TipoResponsable", f.get("CUI").length() == 11 ? "RI" : "CF");
        c.put("ListaID", f.get("LIS").isEmpty() ? "1" : f.get("LIS"));
        for (String col : new String[]{"ZonaID", "SeccionID", "DiasVisita"}) c.put(col, "0");
        c.put("Inhabilitado", "false");
        c.put("lat", f.get("LAT"));
        c.put("lng", f.get("LNG"));
        c.put("VendedorID", f.get("VEN"));
        c.put("Email", f.get("EMA"));
        c.put("llave", key);
        StubServer.store("clientes", "ClienteID", List.of(c));
        return "<KEY>" + key + "</KEY>";
    }

    //endregion

    //region Seed data
    /** The rows of stubs/server/data/<name>.tsv: a tab-separated header line, then one row a line. */
    static List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> lines = lines(name);
        String[] header = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) continue;
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i], values[i]);
            rows.add(row);
        }
        return rows;
    }

    private static List<String> header(String name) {
        return Arrays.asList(lines(name).get(0).split("\t"));
    }

    private static List<String> lines(String name) {
        try {
            return Files.readAllLines(StubServer.DATA.resolve(name + ".tsv"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> row : rows) if (row.get(column).equals(value)) return row;
        return null;
    }
    //endregion
}
