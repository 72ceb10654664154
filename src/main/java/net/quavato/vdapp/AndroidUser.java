/*
 * Holds one user's configuration, kept as a flat string of tags such as <uid>3</uid> in a private
 * app file. One constructor parses text it is given, and the other reads the file first, creating
 * it empty if absent, and also takes the local connection tags. Both catch any parsing failure and
 * set Valid to false. Each setter changes one counter and rebuilds ConfigData from every field,
 * after which Save writes ConfigData back to the file. File errors are shown through
 * functions.messageBox, not thrown.
 */
package net.quavato.vdapp;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class AndroidUser {
    /**
     * Needed by every file operation and message box, so both constructors assign it before doing
     * anything else.
     */
    private Context context;
    private int UsuarioID;
    public String Nombre;
    public String NombreCompleto;
    public int VendedorID;
    public int PrefijoPedido;
    public int NumeroPedido;
    public int PrefijoCobro;
    public int NumeroCobro;
    /**
     * True only when every numeric tag parsed and wke was present. On false, fields assigned
     * before the failure keep their values and the rest stay at their defaults.
     */
    public Boolean Valid;
    private int UsuarioTipoID;
    public int ClienteID;
    private Boolean RespetaLista;
    private Boolean ProductosPorUnidad;
    private Boolean MostrarStock;
    private int NumeroClienteWeb;
    private boolean esCliente;
    /**
     * Stored trimmed, and the setters trim it again when rebuilding ConfigData.
     */
    private String WebKey;
    public String IP;
    public String Empresa;
    public String Usuario;
    public String Password;
    /**
     * The exact text Save writes. It is replaced whole by each setter, and the file constructor
     * sets it even when the text is empty or invalid.
     */
    public String ConfigData;
    /**
     * Resolved through the Context's private files directory, so Save, configFileExists and
     * getConfigDataFromFile all use the same file.
     */
    private static final String FILENAME = "VDConfig.VDC";

    public void Save() {
        try {
            // MODE_PRIVATE replaces any existing content rather than appending, so the file always
            // holds only the latest ConfigData.
            FileOutputStream fOut = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(ConfigData);
            osw.flush();
            // Closing the writer also closes fOut. Without the flush and close, buffered text
            // might not reach the file.
            osw.close();
            context.getFileStreamPath(FILENAME);
        } catch (FileNotFoundException e) {
            functions.messageBox("user.Save(): El archivo no existe!", context);
        } catch (IOException ex) {
            functions.messageBox("user.Save(): Error IO!", context);
        }
    }

    /**
     * Returns true if the file exists or could be created. A newly created file is empty, so a
     * first run reads "" and ends with Valid false.
     */
    private Boolean configFileExists() {
        Boolean resp = false;
        File file = context.getFileStreamPath(FILENAME);

        if (file.exists()) {
            resp = true;
        } else {
            try {
                file.createNewFile();

                // Shown to the user only on the run that creates the file.
                functions.messageBox("creando:" + file.getPath(), context);

                resp = true;
            } catch (IOException e) {
                // Leaves getConfigDataFromFile with an empty result.
                resp = false;
            }
        }

        return resp;
    }

    /**
     * Parses txt without touching the file. IP, Empresa, Usuario and Password are not read here
     * and stay null, so a later setter writes the text null into their tags.
     */
    public AndroidUser(String txt,Context cnt) {
        context = cnt;
        ConfigData = txt;
        try {
            String uid = functions.extractTag(txt, "uid");
            String nom = functions.extractTag(txt, "nom");
            String nco = functions.extractTag(txt, "nco");
            String vid = functions.extractTag(txt, "vid");
            String ppe = functions.extractTag(txt, "ppe");
            String npe = functions.extractTag(txt, "npe");
            String pcb = functions.extractTag(txt, "pcb");
            String ncb = functions.extractTag(txt, "ncb");
            String tid = functions.extractTag(txt, "tid");
            String cwk = functions.extractTag(txt, "cwk");
            String wke = functions.extractTag(txt, "wke");
            String cli=functions.extractTag(txt,"cli");

            functions.extractTag(txt, "mst");

            // Boolean.valueOf is true only for "true" in any case, so the "True" and "False" the
            // setters write read back correctly, while a missing or other value gives false.
            if (txt.contains("rli")) {
                RespetaLista = Boolean.valueOf(functions.extractTag(txt, "rli"));
            } else {
                RespetaLista = false;
            }

            if (txt.contains("ppu")) {
                ProductosPorUnidad = Boolean.valueOf(functions.extractTag(txt, "ppu"));
            } else {
                ProductosPorUnidad = false;
            }

            if (txt.contains("mst")) {
                MostrarStock = Boolean.valueOf(functions.extractTag(txt, "mst"));
            } else {
                MostrarStock = false;
            }

            if (txt.contains("ecl")) {
                esCliente = Boolean.valueOf(functions.extractTag(txt, "ecl"));
            } else {
                esCliente = false;
            }

            // Integer.parseInt throws NumberFormatException on a non-numeric or null value, which
            // the catch turns into Valid = false. For example, <uid>abc</uid> fails here before
            // any numeric field or Nombre is set.
            UsuarioID = Integer.parseInt(uid);
            VendedorID = Integer.parseInt(vid);
            PrefijoPedido = Integer.parseInt(ppe);
            NumeroPedido = Integer.parseInt(npe);
            PrefijoCobro = Integer.parseInt(pcb);
            NumeroCobro = Integer.parseInt(ncb);
            UsuarioTipoID = Integer.parseInt(tid);
            ClienteID=Integer.parseInt(cli);
            NumeroClienteWeb = Integer.valueOf(cwk);
            // A missing wke value makes trim throw, which also ends in Valid = false.
            WebKey = wke.trim();
            Nombre = nom;
            NombreCompleto = nco;
            Valid = true;
        } catch (Exception ex) {
            Valid = false;
        }
    }

    /**
     * Returns "" when the file cannot be created or read. readLine drops line breaks and the lines
     * are joined directly, so a file holding a, newline, b comes back as "ab".
     */
    private String getConfigDataFromFile() {
        String resp = "";
        Boolean existe = configFileExists();

        if (existe) {
            try {
                File file = context.getFileStreamPath(FILENAME);
                FileReader fr = new FileReader(file);
                StringBuilder text = new StringBuilder();
                BufferedReader br = new BufferedReader(fr);
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();
                resp = text.toString();
            } catch (FileNotFoundException e) {
                functions.messageBox("user.getConfigDataFromfile(): El archivo no existe!", context);
            } catch (IOException ex) {
                functions.messageBox("user.getConfigDataFromfile(): Error de IO!", context);
            }
        }

        return resp;
    }

    /**
     * Reads the stored configuration. An empty or whitespace-only file sets Valid to false without
     * trying to parse.
     */
    public AndroidUser(Context cnt) {
        context = cnt;

        String txt = getConfigDataFromFile();

        ConfigData = txt;

        if (txt.trim().length() > 0) {
            try {
                String uid = functions.extractTag(txt, "uid");
                String nom = functions.extractTag(txt, "nom");
                String nco = functions.extractTag(txt, "nco");
                String vid = functions.extractTag(txt, "vid");
                String ppe = functions.extractTag(txt, "ppe");
                String npe = functions.extractTag(txt, "npe");
                String pcb = functions.extractTag(txt, "pcb");
                String ncb = functions.extractTag(txt, "ncb");
                String tid = functions.extractTag(txt, "tid");
                String cwk = functions.extractTag(txt, "cwk");
                String wke = functions.extractTag(txt, "wke");
                String cli=functions.extractTag(txt,"cli");

                functions.extractTag(txt, "mst");

                if (txt.contains("rli")) {
                    RespetaLista = Boolean.valueOf(functions.extractTag(txt, "rli"));
                } else {
                    RespetaLista = false;
                }

                if (txt.contains("ppu")) {
                    ProductosPorUnidad = Boolean.valueOf(functions.extractTag(txt, "ppu"));
                } else {
                    ProductosPorUnidad = false;
                }

                if (txt.contains("mst")) {
                    MostrarStock = Boolean.valueOf(functions.extractTag(txt, "mst"));
                } else {
                    MostrarStock = false;
                }

                if (txt.contains("ecl")) {
                    esCliente = Boolean.valueOf(functions.extractTag(txt, "ecl"));
                } else {
                    esCliente = false;
                }

                // The local connection values come from the file only; the setters write them back.
                String localip = functions.extractTag(txt, "lip");
                String localempresa = functions.extractTag(txt, "lem");
                String localuser = functions.extractTag(txt, "lus");
                String localpass = functions.extractTag(txt, "lpa");

                // The Boolean flags above are already set before these parses run, so they keep
                // their values even when one of these lines fails.
                UsuarioID = Integer.parseInt(uid);
                VendedorID = Integer.parseInt(vid);
                PrefijoPedido = Integer.parseInt(ppe);
                NumeroPedido = Integer.parseInt(npe);
                PrefijoCobro = Integer.parseInt(pcb);
                NumeroCobro = Integer.parseInt(ncb);
                UsuarioTipoID = Integer.parseInt(tid);
                ClienteID=Integer.parseInt(cli);
                NumeroClienteWeb = Integer.valueOf(cwk);
                WebKey = wke.trim();
                Nombre = nom;
                NombreCompleto = nco;
                IP = localip;
                Empresa = localempresa;
                Usuario = localuser;
                Password = localpass;
                Valid = true;
            } catch (Exception ex) {
                Valid = false;
            }
        } else {
            Valid = false;
        }
    }

    /**
     * Keeps num as NumeroPedido and rebuilds ConfigData with it in the npe tag and every other value
     * from the current fields.
     * Nombre, NombreCompleto and WebKey must be non-null, which holds after a Valid load. Save
     * must still be called to store the result.
     */
    public void setNumeroPedido(int num) {
        NumeroPedido = num;
        ConfigData = "<uid>" + String.valueOf(UsuarioID) +
                "</uid><nom>" + Nombre.trim() +
                "</nom><nco>" + NombreCompleto.trim() +
                "</nco><vid>" + String.valueOf(VendedorID) +
                "</vid><ppe>" + String.valueOf(PrefijoPedido) +
                "</ppe><npe>" + String.valueOf(num) +
                "</npe><pcb>" + String.valueOf(PrefijoCobro) +
                "</pcb><ncb>" + String.valueOf(NumeroCobro) +
                "</ncb><tid>" + String.valueOf(UsuarioTipoID) +
                "</tid><cwk>" + String.valueOf(NumeroClienteWeb) +
                "</cwk><cli>" + String.valueOf(ClienteID) +
                "</cli><ecl>" + (esCliente ? "True" : "False") +
                "</ecl><rli>" + (RespetaLista ? "True" : "False") +
                "</rli><ppu>" + (ProductosPorUnidad ? "True" : "False") +
                "</ppu><mst>" + (MostrarStock ? "True" : "False") +
                "</mst><wke>" + WebKey.trim() +
                "</wke><lip>" + IP + "</lip><lem>" + Empresa + "</lem><lus>" + Usuario + "</lus><lpa>" + Password + "</lpa>";
    }

    /**
     * Same rebuild as setNumeroPedido, but with num in the ncb tag. The tag order differs
     * slightly, with rli, ppu and mst before cli and ecl. Nombre, NombreCompleto and WebKey must
     * be non-null, and the Boolean flags must be set, or unboxing and trim throw
     * NullPointerException.
     */
    public void setNumeroCobro(int num) {
        NumeroCobro = num;
        ConfigData = "<uid>" + String.valueOf(UsuarioID) +
                "</uid><nom>" + Nombre.trim() +
                "</nom><nco>" + NombreCompleto.trim() +
                "</nco><vid>" + String.valueOf(VendedorID) +
                "</vid><ppe>" + String.valueOf(PrefijoPedido) +
                "</ppe><npe>" + String.valueOf(NumeroPedido) +
                "</npe><pcb>" + String.valueOf(PrefijoCobro) +
                "</pcb><ncb>" + String.valueOf(num) +
                "</ncb><tid>" + String.valueOf(UsuarioTipoID) +
                "</tid><cwk>" + String.valueOf(NumeroClienteWeb) +
                "</cwk><rli>" + (RespetaLista ? "True" : "False") +
                "</rli><ppu>" + (ProductosPorUnidad ? "True" : "False") +
                "</ppu><mst>" + (MostrarStock ? "True" : "False") +
                "</mst><cli>" + String.valueOf(ClienteID) +
                "</cli><ecl>" + (esCliente ? "True" : "False") +
                "</ecl><wke>" + WebKey.trim() +
                "</wke><lip>" + IP + "</lip><lem>" + Empresa + "</lem><lus>" + Usuario + "</lus><lpa>" + Password + "</lpa>";
    }

    /**
     * Stores num in the cwk tag and rebuilds ConfigData with the same order as setNumeroPedido.
     * For example, num 42 produces <cwk>42</cwk>, and Save must still be called.
     */
    public void setNumeroClienteWeb(int num) {
        NumeroClienteWeb = num;
        ConfigData = "<uid>" + String.valueOf(UsuarioID) +
                "</uid><nom>" + Nombre.trim() +
                "</nom><nco>" + NombreCompleto.trim() +
                "</nco><vid>" + String.valueOf(VendedorID) +
                "</vid><ppe>" + String.valueOf(PrefijoPedido) +
                "</ppe><npe>" + String.valueOf(NumeroPedido) +
                "</npe><pcb>" + String.valueOf(PrefijoCobro) +
                "</pcb><ncb>" + String.valueOf(NumeroCobro) +
                "</ncb><tid>" + String.valueOf(UsuarioTipoID) +
                "</tid><cwk>" + String.valueOf(num) +
                "</cwk><cli>" + String.valueOf(ClienteID) +
                "</cli><ecl>" + (esCliente ? "True" : "False") +
                "</ecl><rli>" + (RespetaLista ? "True" : "False") +
                "</rli><ppu>" + (ProductosPorUnidad ? "True" : "False") +
                "</ppu><mst>" + (MostrarStock ? "True" : "False") +
                "</mst><wke>" + WebKey.trim() +
                "</wke><lip>" + IP + "</lip><lem>" + Empresa + "</lem><lus>" + Usuario + "</lus><lpa>" + Password + "</lpa>";
    }

    int getUsuarioTipoID() {
        return UsuarioTipoID;
    }

    /**
     * Unboxes MostrarStock, so it throws NullPointerException if the flag was never set, as after
     * an empty file.
     */
    boolean getUsuarioStock() {
        return MostrarStock;
    }

    boolean getEsCliente() {
        return esCliente;
    }

    String getWebKey() {
        return WebKey;
    }

    /**
     * Returns the parsed cli value boxed. It stays 0 if parsing failed before that field was set.
     */
    Integer getEsClienteID() {
        return ClienteID;
    }

    /**
     * Returns the Boolean object directly, which may be null when no load set it.
     */
    Boolean getRespetaLista() {
        return RespetaLista;
    }

    Boolean getProductosPorUnidad() {
        return ProductosPorUnidad;
    }
}
