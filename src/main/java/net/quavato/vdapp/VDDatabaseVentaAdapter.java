/*
 * Reads and writes rows of the Venta sales table through one SQLiteDatabase handle that open()
 * creates and that every data method shares, so open() must run first and close() releases it
 * through the helper. Writes build ContentValues from string arguments keyed by the KEY_ constants
 * and match rows on VentaID; updateSync falls back to an insert when no row matched. Reads return
 * cursors, most already moved to the first row. Two raw queries subtract summed CobroItem.Importe
 * from Venta.Saldo to give what each sale, or a whole client, still owes.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseVentaAdapter {

    public static final String KEY_VENTAID = "VentaID";
    public static final String KEY_CLIENTEID = "ClienteID";
    public static final String KEY_FECHA = "Fecha";
    public static final String KEY_TIPOCOMPROBANTE = "TipoComprobante";
    public static final String KEY_PREFIJO = "Prefijo";
    public static final String KEY_NUMERO = "Numero";
    public static final String KEY_TOTAL = "Total";
    public static final String KEY_COBRADO = "Cobrado";
    public static final String KEY_SALDO = "Saldo";
    public static final String KEY_COBRANZAID = "CobranzaID";
    public static final String KEY_VENDEDORID = "VendedorID";
    public static final String KEY_COBRADORID = "CobradorID";
    public static final String KEY_IMPCTACTE = "ImpCtaCte";

    /**
     * Used only by open() to build the VDDatabase helper.
     */
    private Context context;
    /**
     * Null until open() runs; every query and write method dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    private SQLiteDatabase database;
    private VDDatabase dbHelper;

    private static final String DATABASE_TABLE = "Venta";

    public VDDatabaseVentaAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null before open(), and afterwards the same handle every method here uses.
     */
    public SQLiteDatabase getDatabase(){
        return this.database;
    }

    /**
     * Creates a fresh helper on each call and asks it for a writable database, which throws an
     * SQLException subclass if the file cannot be opened; returning this lets construction and
     * open() chain in one expression.
     */
    public VDDatabaseVentaAdapter open() throws SQLException {
        dbHelper = new VDDatabase(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Goes through the helper, so calling it before open() throws NullPointerException.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the new row ID, or -1 when SQLiteDatabase.insert hits an error such as a constraint
     * conflict, since that call reports failure instead of throwing.
     */
    public long insert(String ventaid,
                       String clienteid,
                       String fecha,
                       String tipo,
                       String prefijo,
                       String numero,
                       String total,
                       String cobrado,
                       String saldo,
                       String cobranzaid,
                       String vendedorid,
                       String cobradorid,
                       String impctacte) throws SQLException {
        ContentValues initialValues = createContentValues(
                ventaid,
                clienteid,
                fecha,
                tipo,
                prefijo,
                numero,
                total,
                cobrado,
                saldo,
                cobranzaid,
                vendedorid,
                cobradorid,
                impctacte);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }


    /**
     * Rewrites all thirteen columns of the row whose VentaID equals ventaid, writing VentaID back
     * with the same value; true when at least one row changed, false when no sale has that ID, and
     * nothing is inserted then.
     */
    public boolean update(
                       String ventaid,
                       String clienteid,
                       String fecha,
                       String tipo,
                       String prefijo,
                       String numero,
                       String total,
                       String cobrado,
                       String saldo,
                       String cobranzaid,
                       String vendedorid,
                       String cobradorid,
                       String impctacte){
        ContentValues updateValues = createContentValues(
                ventaid,
                clienteid,
                fecha,
                tipo,
                prefijo,
                numero,
                total,
                cobrado,
                saldo,
                cobranzaid,
                vendedorid,
                cobradorid,
                impctacte);
        return database.update(DATABASE_TABLE, updateValues, KEY_VENTAID + "=?", new String[]{String.valueOf(ventaid)}) > 0;
    }

    /**
     * Used to store a sale whether or not it already exists locally. Returns false only when no
     * row matched and the insert failed.
     */
    public boolean updateSync(
            String ventaid,
            String clienteid,
            String fecha,
            String tipo,
            String prefijo,
            String numero,
            String total,
            String cobrado,
            String saldo,
            String cobranzaid,
            String vendedorid,
            String cobradorid,
            String impctacte){
        // Built once so the fallback insert writes exactly the same column set as the update
        // attempt.
        ContentValues updateValues = createContentValues(
                ventaid,
                clienteid,
                fecha,
                tipo,
                prefijo,
                numero,
                total,
                cobrado,
                saldo,
                cobranzaid,
                vendedorid,
                cobradorid,
                impctacte);
        if(Integer.valueOf(ventaid) == 857){
        }
        // Update the existing row, or insert it when no row was updated
        Boolean resp = database.update(DATABASE_TABLE, updateValues, KEY_VENTAID + "=?", new String[]{String.valueOf(ventaid)}) > 0;
        if(!resp){
            try{
                // A return of -1 maps to false, and an exception leaves resp false as well.
                resp = database.insert(DATABASE_TABLE, null, updateValues) != -1;
            }catch (Exception ex){
                ex.getMessage();
            }
        }
        return resp;
    }



    /**
     * Writes only VentaID, Cobrado and Saldo, so the other columns keep their values.
     */
    public boolean updateVentaCobradoSaldo(
            String ventaid,
            String cobrado,
            String saldo){
        ContentValues updateValues = createContentValuesForUpdateVentaCobradoSaldo(
                ventaid,
                cobrado,
                saldo);
        // Without an insert fallback, a VentaID with no row yields false and nothing is written.
        return database.update(DATABASE_TABLE, updateValues, KEY_VENTAID + "=?", new String[]{String.valueOf(ventaid)}) > 0;
    }

    /**
     * True when at least one row with this VentaID was removed.
     */
    public boolean delete(String ventaid) {
        boolean resp = database.delete(DATABASE_TABLE, KEY_VENTAID + "=?", new String[]{String.valueOf(ventaid)}) > 0;
        return resp;
    }

    /**
     * The cursor starts before the first row, unlike select, and ImpCtaCte is not among the
     * columns read.
     */
    public Cursor selectAll() {

        return database.query(DATABASE_TABLE, new String[]{KEY_VENTAID,
                        KEY_CLIENTEID,
                        KEY_FECHA,
                        KEY_TIPOCOMPROBANTE,
                        KEY_PREFIJO,
                        KEY_NUMERO,
                        KEY_TOTAL,
                        KEY_COBRADO,
                        KEY_SALDO,
                        KEY_COBRANZAID,
                        KEY_VENDEDORID,
                        KEY_COBRADORID},
                null, null, null, null, null);
    }

    /**
     * DISTINCT query on VentaID; moveToFirst puts the cursor on the match, and when none exists
     * the cursor is empty, so callers check getCount() before reading columns 0 to 11.
     */
    public Cursor select(String ventaid) throws SQLException {
        Cursor mCursor =
                database.query(true, DATABASE_TABLE, new String[]{KEY_VENTAID,
                                KEY_CLIENTEID, KEY_FECHA, KEY_TIPOCOMPROBANTE, KEY_PREFIJO, KEY_NUMERO, KEY_TOTAL, KEY_COBRADO, KEY_SALDO, KEY_COBRANZAID, KEY_VENDEDORID, KEY_COBRADORID},
                        KEY_VENTAID + "=?", new String[]{String.valueOf(ventaid)},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Same twelve columns as select, filtered on ClienteID and positioned on the first of possibly
     * many rows; callers step on with moveToNext().
     */
    public Cursor selectVentasCliente(String clienteid) throws SQLException {
        Cursor mCursor =
                database.query(true, DATABASE_TABLE, new String[]{KEY_VENTAID,
                                KEY_CLIENTEID, KEY_FECHA, KEY_TIPOCOMPROBANTE, KEY_PREFIJO, KEY_NUMERO, KEY_TOTAL, KEY_COBRADO, KEY_SALDO, KEY_COBRANZAID, KEY_VENDEDORID, KEY_COBRADORID},
                        KEY_CLIENTEID + "=?", new String[]{String.valueOf(clienteid)},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns null when the query throws. Otherwise the cursor is on the first row and may be
     * empty. Column 12 is the sale's open balance: Saldo less what CobroItem rows applied to it.
     */
    public Cursor selectVentasClienteConSaldo(String clienteid) throws SQLException {
        Cursor mCursor = null;

        try {
            // The correlated subquery sums payments per sale and IFNULL turns "no CobroItem rows"
            // into 0, e.g. Saldo 200 with items of 50 and 30 gives Pendiente 120, and with no
            // items gives 200.
            String sql = "SELECT " +
                    "Venta.VentaID, Venta.ClienteID, Venta.Fecha, Venta.TipoComprobante, Venta.Prefijo, Venta.Numero, Venta.Total, Venta.Cobrado, Venta.Saldo, Venta.CobranzaID, Venta.VendedorID, Venta.CobradorID, " +
                    "Venta.Saldo - IFNULL((SELECT SUM(CobroItem.Importe) FROM CobroItem WHERE CobroItem.VentaID = Venta.VentaID), 0) AS Pendiente " +
                    "FROM " +
                    "Venta " +
                    "WHERE (Venta.ClienteID = ?) ";

            mCursor =
                    database.rawQuery(sql, new String[]{String.valueOf(clienteid)});
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        } catch (Exception ex) {

            ex.getMessage();

        }
        return mCursor;
    }

    /**
     * Client balance is the sum of Venta.Saldo minus the sum of CobroItem.Importe, or just the
     * Saldo sum when no CobroItem rows join; items are summed per sale first, so each sale counts
     * once. Example: sales with Saldo 100 and 50 and payments of 30 and 20 on the first give
     * 150 - 50 = 100.
     */
    public float selectSaldo(String clienteID) throws SQLException {
        // Also the value returned when the query or the parse fails.
        float resp = 0;
        try {
            // sum(cobroitem.importe) is NULL only when none of the client's sales has a payment
            // row; if one does, SUM skips the NULLs from unmatched sales, so the subtraction
            // branch is taken.
            String sql = "select case when sum(cobroitem.importe) is null then sum(venta.saldo) else (sum(venta.saldo) - sum(cobroitem.importe)) end as saldo " +
                         "from venta left outer join (select ventaid, sum(importe) as importe from cobroitem group by ventaid) cobroitem on venta.ventaid = cobroitem.ventaid " +
                         "WHERE (Venta.ClienteID = ?)";

            Cursor mCursor = database.rawQuery(sql, new String[]{String.valueOf(clienteID)});

            if (mCursor != null) {
                mCursor.moveToFirst();
                // The aggregate query yields one row even for a client with no sales; its sums are
                // then NULL, getString returns null, Float.valueOf throws, and the catch leaves
                // resp at 0.
                resp = Float.valueOf(mCursor.getString(0));
            }
        } catch (Exception ex) {

            ex.getMessage();

        }
        return resp;
    }

    public boolean deleteAll() throws SQLException {
        boolean resp = true;
        // Deletes every row whose VentaID is not 0.
        database.delete(DATABASE_TABLE, KEY_VENTAID + " != 0", null);
        return resp;
    }


    /**
     * VentaID is put with the same value the WHERE clause matches, so the key never changes.
     */
    private ContentValues createContentValuesForUpdateVentaCobradoSaldo(
            String ventaid,
            String cobrado,
            String saldo) {
        ContentValues values = new ContentValues();

        values.put(KEY_VENTAID, ventaid);
        values.put(KEY_COBRADO, cobrado);
        values.put(KEY_SALDO, saldo);

        return values;
    }

    /**
     * Shared by insert, update and updateSync so all three write the same thirteen columns; a null
     * argument stores NULL in its column.
     */
    private ContentValues createContentValues(
            String ventaid,
            String clienteid,
            String fecha,
            String tipocomprobante,
            String prefijo,
            String numero,
            String total,
            String cobrado,
            String saldo,
            String cobranzaid,
            String vendedorid,
            String cobradorid,
            String impctacte) {
        ContentValues values = new ContentValues();

        values.put(KEY_VENTAID, ventaid);
        values.put(KEY_CLIENTEID, clienteid);
        values.put(KEY_FECHA, fecha);
        values.put(KEY_TIPOCOMPROBANTE, tipocomprobante);
        values.put(KEY_PREFIJO, prefijo);
        values.put(KEY_NUMERO, numero);
        values.put(KEY_TOTAL, total);
        values.put(KEY_COBRADO, cobrado);
        values.put(KEY_SALDO, saldo);
        values.put(KEY_IMPCTACTE, impctacte);
        values.put(KEY_COBRANZAID, cobranzaid);
        values.put(KEY_VENDEDORID, vendedorid);
        values.put(KEY_COBRADORID, cobradorid);

        return values;
    }

}
