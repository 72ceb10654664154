/*
 * Checks the storage layer directly, without screens: the schema VDDatabase creates, the upsert
 * that an adapter's updateSync performs, and how AndroidUser reads, validates and saves the seller
 * config that TestData writes.
 */
package net.quavato.vdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database schema, an adapter's sync upsert, and the user read from its config file. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void databaseCreatesItsSchemaAndUpsertsBySync() {
        SQLiteDatabase db = new VDDatabase(context).getWritableDatabase();
        // Android's metadata table and SQLite's autoincrement table are left out, so 22 counts
        // only the app's own tables. Adding or dropping a table changes this number.
        Cursor tables = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')", null);
        tables.moveToFirst();
        assertEquals(22, tables.getInt(0));
        tables.close();

        VDDatabaseProductoMarcaAdapter marcas = new VDDatabaseProductoMarcaAdapter(context).open();
        marcas.updateSync("5", "PRIMERA");
        // A second sync with the same id replaces the name instead of adding a row. select returns
        // its cursor already on that row, since it is read without moving first.
        marcas.updateSync("5", "SEGUNDA");
        Cursor c = marcas.select("5");
        assertEquals(1, c.getCount());
        assertEquals("SEGUNDA", c.getString(1));
        c.close();
        marcas.close();
    }

    @Test
    public void userIsValidOnlyWithACompleteConfigFile() throws Exception {
        // With no config written yet, the user is not valid.
        assertFalse(new AndroidUser(context).Valid);

        String config = TestData.SELLER_CONFIG;
        TestData.user(context, config);
        AndroidUser user = new AndroidUser(context);
        assertTrue(user.Valid);
        assertEquals(12, user.VendedorID);
        assertEquals("Ana Perez", user.NombreCompleto);
        assertEquals(40, user.NumeroPedido);

        // Dropping only the cwk tag is enough to make the config invalid.
        TestData.user(context, config.replace("<cwk>0</cwk>", ""));
        assertFalse(new AndroidUser(context).Valid);
    }

    @Test
    public void counterSettersKeepEachOtherAndTheLocalConnectionWhenSaved() throws Exception {
        TestData.user(context, TestData.SELLER_CONFIG + "<lip>servidor</lip><lem>EMP</lem><lus>ana</lus><lpa>clave</lpa>");
        AndroidUser user = new AndroidUser(context);
        // Both counters are set before a single Save, so each setter must leave the other's value
        // in place. The appended lip, lem, lus and lpa tags must come back as IP, Empresa, Usuario
        // and Password.
        user.setNumeroPedido(41);
        user.setNumeroCobro(10);
        user.Save();
        AndroidUser saved = new AndroidUser(context);
        assertEquals("41 10", saved.NumeroPedido + " " + saved.NumeroCobro);
        assertEquals("servidor EMP ana clave", saved.IP + " " + saved.Empresa + " " + saved.Usuario + " " + saved.Password);
    }
}
