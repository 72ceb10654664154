/*
 * Defines the local SQLite schema for the app as SQL string constants and builds it on first use
 * through Android's SQLiteOpenHelper. The constructor registers the file name and schema version.
 * When a connection is first requested and no database file exists yet, the framework calls
 * onCreate once. onCreate runs every CREATE TABLE statement before any CREATE INDEX statement,
 * because each index needs its table to exist. The tables cover clients, products, price lists,
 * combos, orders, sales, collections, GPS points, stock and sequences. No statement declares
 * foreign keys, so links between the ID columns depend entirely on the code that writes the rows.
 */
package net.quavato.vdapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * As a SQLiteOpenHelper subclass, creating an instance does not open the file; the file is opened
 * on the first getWritableDatabase or getReadableDatabase call, and onCreate or onUpgrade runs
 * then if needed.
 */
public class VDDatabase extends SQLiteOpenHelper {
    /**
     * The file name the helper opens or creates in the app's private database directory; a
     * different value would start a new, empty database.
     */
    private static final String DATABASE_NAME = "VDBase";
    /**
     * The helper stores this number in the database file. On open it calls onUpgrade when the
     * stored number is lower than this one, so the schema strings below describe version 1.
     */
    private static final int DATABASE_VERSION = 1;
 
    /**
     * In SQLite a column declared exactly as integer PRIMARY KEY becomes an alias of the rowid, so
     * an insert that leaves ID out gets the next rowid assigned. Most of the tables below use the
     * same pattern for their key.
     */
    private static final String CREATETABLE_CONFIG = "CREATE TABLE Config ( " +
    		"ID         integer NOT NULL PRIMARY KEY, " +
    		"PrintMAC	     text    NOT NULL" +
    		");";
    /**
     * Lat and Lng are declared as long. That type name contains none of INT, CHAR, CLOB, TEXT,
     * BLOB, REAL, FLOA or DOUB, so SQLite gives them NUMERIC affinity. A value such as 34.6 is
     * kept as REAL, while 34.0 is stored as the integer 34. The tab characters inside these
     * strings are plain whitespace to the SQL parser.
     */
    private static final String CREATETABLE_CLIENTE = "CREATE TABLE Cliente ( " +
    		"ClienteID         integer NOT NULL PRIMARY KEY, " +
    		"RazonSocial	     text    NOT NULL, " +
    		"CUIT         	 text    NOT NULL, " +
    		"Domicilio		 text	 NOT NULL, " +
    		"Telefono			 text    NOT NULL, " +
    		"TipoResponsable   text    NOT NULL, " +
    		"ListaID      	 integer NOT NULL, " +
    		"ZonaID			 integer NOT NULL, " +
    		"SeccionID	     integer NOT NULL, " +
    		"DiasVisita		 integer NOT NULL, " +
    		"Inhabilitado		 integer NOT NULL, " +
    		"Lat		 	long NOT NULL, " +
    		"Lng	     long NOT NULL " +
    		");";
    /* Tabla cliente lista de precio */
    private static final String CREATETABLE_CLIENTELISTAPRECIO = "CREATE TABLE ClienteListaPrecio ( " +
    		"ListaID         integer NOT NULL PRIMARY KEY, " +
    		"Descripcion	   text    NOT NULL, " +
    		"Recargo		   real    NOT NULL " +
    		");";
    /**
     * Desde and Hasta hold text, so comparisons and their indexes order them character by
     * character. A range test works as a date range only when every stored value uses the same
     * zero-padded, most-significant-first layout.
     */
    private static final String CREATETABLE_COMBO = "CREATE TABLE Combo ( " +
    		"ComboID         integer NOT NULL PRIMARY KEY, " +
    		"Descripcion	   text    NOT NULL, " +
    		"Desde 		   text    NOT NULL, " +
    		"Hasta		   text	   NOT NULL, " +
    		"MaximaCantidad  integer NOT NULL, " +
    		"MaximoPorVendedor integer NOT NULL, " +
    		"MaximoPorCliente integer NOT NULL " +
    		");";
    /**
     * Each row ties one product to a combo through ComboID and to a group through ComboGrupoID.
     * All columns are NOT NULL, so a writer must supply a value such as 0 when there is no group,
     * because a missing value makes the insert fail.
     */
    private static final String CREATETABLE_COMBOITEM = "CREATE TABLE ComboItem ( " +
    		"ComboItemID   integer NOT NULL PRIMARY KEY, " +
    		"ComboID	     integer NOT NULL, " +
    		"ProductoID	 integer NOT NULL, " +
    		"Cantidad		 integer NOT NULL, " +
    		"Descuento	 real    NOT NULL, " +
    		"Bonificacion  real 	 NOT NULL, " +
    		"EsNotaDeCredito integer  NOT NULL, " +
    		"EsComodato 	integer	NOT NULL, " +
    		"ComboGrupoID	integer	NOT NULL" +
    		");";
    /**
     * Groups are identified by ComboGrupoID, which ComboItem and ComboGrupoItem both carry.
     */
    private static final String CREATETABLE_COMBOGRUPO = "CREATE TABLE ComboGrupo ( " +
    		"ComboGrupoID         integer NOT NULL PRIMARY KEY, " +
    		"Descripcion	   text    NOT NULL" +
    		");";
    /**
     * Lists the products that belong to each ComboGrupo, one row per product.
     */
    private static final String CREATETABLE_COMBOGRUPOITEM = "CREATE TABLE ComboGrupoItem ( " +
    		"ComboGrupoItemID integer NOT NULL PRIMARY KEY, " +
    		"ComboGrupoID integer NOT NULL, " +
    		"ProductoID	integer NOT NULL" +
    		");";
    /**
     * MarcaID, FamiliaID and ProveedorID point to other records only by value. Every text column
     * is NOT NULL, so writers must store an empty string rather than null for a missing
     * description or location.
     */
    private static final String CREATETABLE_PRODUCTO = "CREATE TABLE Producto ( " +
    		"ProductoID        integer NOT NULL PRIMARY KEY, " +
    		"MarcaID	         integer NOT NULL, " +
    		"FamiliaID         integer NOT NULL, " +
    		"DescripcionLarga	 text	 NOT NULL, " +
    		"DescripcionCorta  text    NOT NULL, " +
    		"DescripcionExtra  text    NOT NULL, " +
    		"Inhabilitado      integer NOT NULL, " +
    		"UnidadesCajaMadre integer NOT NULL, " +
    		"UnidadesCaja      integer NOT NULL, " +
    		"VentaPorUnidad	 integer NOT NULL, " +
    		"Ubicacion	     text    NOT NULL, " +
    		"CodigoFabrica	 text    NOT NULL, " +
    		"ProveedorID	     integer NOT NULL " +
    		");";
    /**
     * Orden is text, so sorting by it is lexical: "10" comes before "9" unless values are padded
     * to equal width, for example "09" and "10".
     */
    private static final String CREATETABLE_PRODUCTOFAMILIA = "CREATE TABLE ProductoFamilia ( " +
    		"FamiliaID   integer NOT NULL PRIMARY KEY, " +
    		"Orden  	   text    NOT NULL, " +
    		"Descripcion text    NOT NULL" +
    		")";
    /**
     * Enviado and Recibido are text columns, while Sended is an integer column. All ten columns
     * are NOT NULL, so an insert must provide each of them.
     */
    private static final String CREATETABLE_PEDIDO = "CREATE TABLE Pedido ( " +
    		"PedidoID      integer NOT NULL PRIMARY KEY, " +
    		"ClienteID	 integer NOT NULL, " +
    		"Prefijo       integer NOT NULL, " +
    		"Numero	 	 integer NOT NULL, " +
    		"Total  		 real    NOT NULL, " +
    		"Observaciones text    NOT NULL, " +
    		"Fecha     	 text    NOT NULL, " +
    		"Enviado 		 text	 NOT NULL, " +
    		"Recibido      text	 NOT NULL, " +
    		"Sended		 integer NOT NULL " +
    		");";
    /**
     * The key is declared as bigint, not integer, so it is not a rowid alias. It acts as an
     * ordinary unique column, and every insert must provide its value explicitly.
     */
    private static final String CREATETABLE_PEDIDOITEM = "CREATE TABLE PedidoItem ( " +
    		"PedidoItemID bigint NOT NULL PRIMARY KEY, " +
    		"PedidoID	 	integer NOT NULL, " +
    		"ProductoID   integer NOT NULL, " +
    		"ComboID	 	integer NOT NULL, " +
    		"Cantidad 	integer NOT NULL, " +
    		"Bonificacion real    NOT NULL, " +
    		"SubTotal	 	real    NOT NULL, " +
    		"Precio		real	NOT NULL, " +
    		"CantidadCombos integer NOT NULL, " +
    		"GrupoID		integer NOT NULL" +
    		");";
    /**
     * Desde and Hasta are text, like in Combo, so their indexes order them lexically.
     */
    private static final String CREATETABLE_PRODUCTOLISTAPRECIO = "CREATE TABLE ProductoListaPrecio ( " +
    		"PrecioID    integer  NOT NULL PRIMARY KEY, " +
    		"Desde	   text 	NOT NULL, " +
    		"Hasta   	   text 	NOT NULL, " +
    		"Descripcion text 	NOT NULL " +
    		");";
    /**
     * Links a price list (PrecioID) and a product (ProductoID) to a final price. Nothing in the
     * schema stops two rows from repeating the same PrecioID and ProductoID pair.
     */
    private static final String CREATETABLE_PRODUCTOLISTAPRECIOITEM = "CREATE TABLE ProductoListaPrecioItem ( " +
    		"PrecioItemID integer NOT NULL PRIMARY KEY, " +
    		"PrecioID		integer NOT NULL, " +
    		"ProductoID	integer NOT NULL, " +
    		"PrecioFinal  real 	NOT NULL " +
    		");";
    /**
     * Maps MarcaID, referenced from Producto, to a description.
     */
    private static final String CREATETABLE_PRODUCTOMARCA = "CREATE TABLE ProductoMarca ( " +
    		"MarcaID 		integer NOT NULL PRIMARY KEY, " +
    		"Descripcion	text	NOT NULL " +
    		");";
    /**
     * Total, Cobrado, Saldo and ImpCtaCte are REAL columns, so amounts are stored as binary
     * floating point, and sums read back may carry rounding residue such as 0.1 + 0.2 =
     * 0.30000000000000004.
     */
    private static final String CREATETABLE_VENTA = "CREATE TABLE Venta ( " +
    		"VentaID      integer NOT NULL PRIMARY KEY, " +
    		"ClienteID   integer NOT NULL, " +
    		"Fecha      text NOT NULL, " +
    		"TipoComprobante	 	 text NOT NULL, " +
    		"Prefijo  		 integer    NOT NULL, " +
    		"Numero integer    NOT NULL, " +
    		"Total     	 real    NOT NULL, " +
    		"Cobrado 		 real	 NOT NULL, " +
    		"Saldo 		 real	 NOT NULL, " +
    		"ImpCtaCte	 real	 NOT NULL, " +
    		"CobranzaID      integer	 NOT NULL, " +
    		"VendedorID      integer	 NOT NULL, " +
    		"CobradorID		 integer NOT NULL " +
    		");";

    /* Tablas para trabajar
     * con sistema de cobranzas. */
    private static final String CREATETABLE_COBRO = "CREATE TABLE Cobro ( " +
    		"CobroID      integer NOT NULL PRIMARY KEY, " +
    		"ClienteID   	integer NOT NULL, " +
    		"Fecha      	text NOT NULL, " +
    		"Prefijo  	integer    NOT NULL, " +
    		"Numero 		integer    NOT NULL, " +
    		"ReciboPrefijo integer    NOT NULL, " +
    		"ReciboNumero integer    NOT NULL, " +
    		"Total     	real    NOT NULL, " +
    		"Observaciones text NOT NULL " +
    		");";

    /**
     * Like PedidoItem, this table keys on a bigint column that is not a rowid alias, so each
     * insert must supply CobroItemID itself.
     */
    private static final String CREATETABLE_COBROITEM = "CREATE TABLE CobroItem ( " +
    		"CobroItemID      bigint NOT NULL PRIMARY KEY, " +
    		"CobroID      integer NOT NULL, " +
    		"VentaID   integer NOT NULL, " +
    		"Importe      real NOT NULL, " +
    		"CobranzaID  		 integer    NOT NULL " +
    		");";

    /* Tabla para trabajar con GpsTrack. */
    private static final String CREATETABLE_GPSTRACK = "CREATE TABLE GpsTrack ( " +
    		"TrackID       text    NOT NULL PRIMARY KEY , " +
    		"Lat			 text	 NOT NULL, " +
   		    "Lng           text  	 NOT NULL, " +
   		    "Accuracy      text  	 NOT NULL, " +
   		    "Altitude      text  	 NOT NULL, " +
   		    "Bearing       text  	 NOT NULL, " +
   		    "Speed         text  	 NOT NULL, " +
   		    "Fecha	 	 text    NOT NULL, " +
   		    "Detalle 		 text    NOT NULL, " +
   		    "PedidoID		 text    NOT NULL, " +
   		    "ClienteID 	 text    NOT NULL" +
   		    ");";

    /* Tabla para trabajar con PedidoItemTemp. */
    private static final String CREATETABLE_PEDIDOITEMTEMP = "CREATE TABLE PedidoItemTemp ( " +
    		"ProductoID   integer NOT NULL, " +
    		"ComboID	 	integer NOT NULL, " +
    		"GrupoID		integer NOT NULL, " +
    		"Cantidad 	integer NOT NULL" +
    		");";
    /* Tabla para trabajar con ProductoStock. */
    private static final String CREATETABLE_PRODUCTOSTOCK = "CREATE TABLE ProductoStock ( " +
    		"ProductoID integer NOT NULL PRIMARY KEY, " +
    		"Stock integer NOT NULL, " +
    		"StockMinimo integer NOT NULL, " +
    		"StockSugerido integer NOT NULL, " +
    		"StockEntrante integer NOT NULL" +
    		");";
    /* Tabla para trabajar con Promociones. */
    private static final String CREATETABLE_PROMOCIONES = "CREATE TABLE Promociones ( " +
    		"IdPromocion integer NOT NULL PRIMARY KEY, " +
    		"Descripcion	   text    NOT NULL" +
    		");";
    /* Tabla para trabajar con Secuencias. */
    private static final String CREATETABLE_SECUENCIAS = "CREATE TABLE Secuencias ( " +
    		"IdSecuencia integer NOT NULL PRIMARY KEY, " +
    		"Descripcion text NOT NULL, " +
    		"IDLista1 integer NOT NULL, " +
    		"IDLista2 integer NOT NULL, " +
    		"IDLista3 integer NOT NULL, " +
    		"IDLista4 integer NOT NULL, " +
    		"IDLista5 integer NOT NULL, " +
    		"IDLista6 integer NOT NULL, " +
    		"IDLista7 integer NOT NULL, " +
    		"IDLista8 integer NOT NULL, " +
    		"IDLista9 integer NOT NULL, " +
    		"IDLista10 integer NOT NULL" +
    		");";
    // Indices de la base de datos.
    private static final String CREATEINDEX_CONFIG = "CREATE INDEX idx_Config_ID ON Config (ID);";
    /**
     * These indexes support lookups and ordering on Cliente by name, price list, zone, section and
     * coordinates. Each one also adds work to every insert or update of that table.
     */
    private static final String CREATEINDEX_CLIENTE_RAZONSOCIAL = "CREATE INDEX idx_Cliente_RazonSocial ON Cliente (RazonSocial);";
    private static final String CREATEINDEX_CLIENTE_LISTAID = "CREATE INDEX idx_Cliente_ListaID ON Cliente (ListaID);";
    private static final String CREATEINDEX_CLIENTE_ZONAID = "CREATE INDEX idx_Cliente_ZonaID ON Cliente (ZonaID);";
    private static final String CREATEINDEX_CLIENTE_SECCIONID = "CREATE INDEX idx_Cliente_SeccionID ON Cliente (SeccionID);";
    /**
     * Lat and Lng have separate single-column indexes, so a query that bounds both columns can use
     * only one index for the range and must filter the other column row by row.
     */
    private static final String CREATEINDEX_CLIENTE_LAT = "CREATE INDEX idx_Cliente_Lat ON Cliente (Lat);";
    private static final String CREATEINDEX_CLIENTE_LNG = "CREATE INDEX idx_Cliente_Lng ON Cliente (Lng);";
    /* Indice de la tabla Cliente Lista de Precio */
    private static final String CREATEINDEX_CLIENTELISTAPRECIO_LISTAID = "CREATE INDEX idx_ClienteListaPrecio_ListaID ON ClienteListaPrecio (ListaID);";
    /**
     * Combo is indexed on its text date bounds so that lookups by Desde or Hasta can use an index
     * scan.
     */
    private static final String CREATEINDEX_COMBO_DESCRIPCION = "CREATE INDEX idx_Combo_Descripcion ON Combo (Descripcion);";
    private static final String CREATEINDEX_COMBO_DESDE = "CREATE INDEX idx_Combo_Desde ON Combo (Desde);";
    private static final String CREATEINDEX_COMBO_HASTA = "CREATE INDEX idx_Combo_Hasta ON Combo (Hasta);";
    /**
     * These two indexes let the code find a group's products, or the groups that contain a
     * product, without a full scan of ComboGrupoItem.
     */
    private static final String CREATEINDEX_COMBOGRUPOITEM_COMBOGRUPOID = "CREATE INDEX idx_ComboGrupoItem_ComboGrupoID ON ComboGrupoItem (ComboGrupoID);";
    private static final String CREATEINDEX_COMBOGRUPOITEM_PRODUCTOID = "CREATE INDEX idx_ComboGrupoItem_ProductoID ON ComboGrupoItem (ProductoID);";
    /**
     * PedidoItemTemp has no primary key, so these indexes are the only access paths besides a full
     * scan.
     */
    private static final String CREATEINDEX_PEDIDOITEMTEMP_PRODUCTOID = "CREATE INDEX idx_PedidoItemTemp_ProductoID ON PedidoItemTemp (ProductoID);";
    private static final String CREATEINDEX_PEDIDOITEMTEMP_COMBOID = "CREATE INDEX idx_PedidoItemTemp_ComboID ON PedidoItemTemp (ComboID);";
    private static final String CREATEINDEX_PEDIDOITEMTEMP_GRUPOID = "CREATE INDEX idx_PedidoItemTemp_GrupoID ON PedidoItemTemp (GrupoID);";
    /**
     * GpsTrack stores PedidoID and ClienteID as text, so this index matches only the text form: a
     * lookup with the text '5' uses it directly.
     */
    private static final String CREATEINDEX_GPSTRACK_PEDIDOID = "CREATE INDEX idx_GpsTrack_PedidoID ON GpsTrack (PedidoID);";
    private static final String CREATEINDEX_GPSTRACK_CLIENTEID = "CREATE INDEX idx_GpsTrack_ClienteID ON GpsTrack (ClienteID);";
    /**
     * Together with the ComboGrupoID index below, these indexes let combo items be found by combo,
     * by product or by group.
     */
    private static final String CREATEINDEX_COMBOITEM_COMBOID = "CREATE INDEX idx_ComboItem_ComboID ON ComboItem (ComboID);";
    private static final String CREATEINDEX_COMBOITEM_PRODUCTOID = "CREATE INDEX idx_ComboItem_ProductoID ON ComboItem (ProductoID);";
    private static final String CREATEINDEX_COMBOITEM_COMBOGRUPOID = "CREATE INDEX idx_ComboItem_ComboGrupoID ON ComboItem (ComboGrupoID);";
    private static final String CREATEINDEX_PRODUCTOFAMILIA_FAMILIAID = "CREATE INDEX idx_ProductoFamilia_FamiliaID ON ProductoFamilia (FamiliaID);";
    /**
     * Adds a separate index on ProductoMarca.MarcaID, the integer primary key that SQLite already
     * uses as the rowid.
     */
    private static final String CREATEINDEX_PRODUCTOMARCA_MARCAID = "CREATE INDEX idx_ProductoMarca_MarcaID ON ProductoMarca (MarcaID);";
    private static final String CREATEINDEX_PRODUCTO_PRODUCTOID = "CREATE INDEX idx_Producto_ProductoID ON Producto (ProductoID);";
    private static final String CREATEINDEX_PRODUCTO_MARCAID = "CREATE INDEX idx_Producto_MarcaID ON Producto (MarcaID);";
    private static final String CREATEINDEX_PRODUCTO_FAMILIAID = "CREATE INDEX idx_Producto_FamiliaID ON Producto (FamiliaID);";
    /**
     * Indexing the long description supports equality and prefix range scans. A LIKE pattern with
     * a leading wildcard still reads every row.
     */
    private static final String CREATEINDEX_PRODUCTO_DESCRIPCIONLARGA = "CREATE INDEX idx_Producto_DescripcionLarga ON Producto (DescripcionLarga);";
    private static final String CREATEINDEX_PRODUCTO_PROVEEDORID = "CREATE INDEX idx_Producto_ProveedorID ON Producto (ProveedorID);";
    private static final String CREATEINDEX_PEDIDO_CLIENTEID = "CREATE INDEX idx_Pedido_ClienteID ON Pedido (ClienteID);";
    private static final String CREATEINDEX_PEDIDOITEM_PEDIDOID = "CREATE INDEX idx_PedidoItem_PedidoID ON PedidoItem (PedidoID);";
    private static final String CREATEINDEX_PEDIDOITEM_PRODUCTOID = "CREATE INDEX idx_PedidoItem_ProductoID ON PedidoItem (ProductoID);";
    private static final String CREATEINDEX_PEDIDOITEM_COMBOID = "CREATE INDEX idx_PedidoItem_ComboID ON PedidoItem (ComboID);";
    private static final String CREATEINDEX_PEDIDOITEM_GRUPOID = "CREATE INDEX idx_PedidoItem_GrupoID ON PedidoItem (GrupoID);";
    /**
     * The price list items get one index for each of their four columns, including the final
     * price, so filters on any single one of them can avoid a full scan.
     */
    private static final String CREATEINDEX_PRODUCTOLISTAPRECIOITEM_PRECIOITEMID = "CREATE INDEX idx_ProductoListaPrecioItem_PrecioItemID ON ProductoListaPrecioItem (PrecioItemID);";
    private static final String CREATEINDEX_PRODUCTOLISTAPRECIOITEM_PRECIOID = "CREATE INDEX idx_ProductoListaPrecioItem_PrecioID ON ProductoListaPrecioItem (PrecioID);";
    private static final String CREATEINDEX_PRODUCTOLISTAPRECIOITEM_PRODUCTOID = "CREATE INDEX idx_ProductoListaPrecioItem_ProductoID ON ProductoListaPrecioItem (ProductoID);";
    private static final String CREATEINDEX_PRODUCTOLISTAPRECIOITEM_PRECIOFINAL = "CREATE INDEX idx_ProductoListaPrecioItem_PrecioFinal ON ProductoListaPrecioItem (PrecioFinal);";
    /**
     * Promociones is indexed on its primary key column, IdPromocion.
     */
    private static final String CREATEINDEX_PROMOCIONES_IDPROMOCION = "CREATE INDEX idx_Promociones_IdPromocion ON Promociones (IdPromocion);";
    /**
     * These indexes cover the price list header, the key column and its text date bounds.
     */
    private static final String CREATEINDEX_PRODUCTOLISTAPRECIO_PRECIOID = "CREATE INDEX idx_ProductoListaPrecio_PrecioID ON ProductoListaPrecio (PrecioID);";
    private static final String CREATEINDEX_PRODUCTOLISTAPRECIO_DESDE = "CREATE INDEX idx_ProductoListaPrecio_Desde ON ProductoListaPrecio (Desde);";
    private static final String CREATEINDEX_PRODUCTOLISTAPRECIO_HASTA = "CREATE INDEX idx_ProductoListaPrecio_Hasta ON ProductoListaPrecio (Hasta);";
    /**
     * Secuencias gets an index on its key and one index on each of the ten IDLista columns. A
     * query that matches a list ID against any of the ten columns can use that column's own index.
     */
    private static final String CREATEINDEX_SECUENCIAID = "CREATE INDEX idx_Secuencias_IdSecuencia ON Secuencias (IdSecuencia);";
    private static final String CREATEINDEX_IDLISTA1 = "CREATE INDEX idx_Secuencias_IDLista1 ON Secuencias (IDLista1);";
    private static final String CREATEINDEX_IDLISTA2 = "CREATE INDEX idx_Secuencias_IDLista2 ON Secuencias (IDLista2);";
    private static final String CREATEINDEX_IDLISTA3 = "CREATE INDEX idx_Secuencias_IDLista3 ON Secuencias (IDLista3);";
    private static final String CREATEINDEX_IDLISTA4 = "CREATE INDEX idx_Secuencias_IDLista4 ON Secuencias (IDLista4);";
    private static final String CREATEINDEX_IDLISTA5 = "CREATE INDEX idx_Secuencias_IDLista5 ON Secuencias (IDLista5);";
    private static final String CREATEINDEX_IDLISTA6 = "CREATE INDEX idx_Secuencias_IDLista6 ON Secuencias (IDLista6);";
    private static final String CREATEINDEX_IDLISTA7 = "CREATE INDEX idx_Secuencias_IDLista7 ON Secuencias (IDLista7);";
    private static final String CREATEINDEX_IDLISTA8 = "CREATE INDEX idx_Secuencias_IDLista8 ON Secuencias (IDLista8);";
    private static final String CREATEINDEX_IDLISTA9 = "CREATE INDEX idx_Secuencias_IDLista9 ON Secuencias (IDLista9);";
    private static final String CREATEINDEX_IDLISTA10 = "CREATE INDEX idx_Secuencias_IDLista10 ON Secuencias (IDLista10);";

    // Tabla de las formas de pago.
    private static final String CREATETABLE_FORMAPAGO = "CREATE TABLE FormaPago ( " +
    		"FormaPagoID      integer NOT NULL PRIMARY KEY, " +
    		"TipoRegistroID   integer NOT NULL, " +
    		"Descripcion      text NOT NULL, " +
    		"Numero	 	 integer NOT NULL, " +
    		"Total  		 real    NOT NULL, " +
    		"Observaciones text    NOT NULL, " +
    		"Fecha     	 text    NOT NULL, " +
    		"Enviado 		 text	 NOT NULL, " +
    		"Recibido      text	 NOT NULL, " +
    		"Sended		 integer NOT NULL " +
    		");";
    // CONSTRUCTOR.
    public VDDatabase(Context context) {
        // Passing null as the cursor factory makes queries return the platform's default cursor
        // type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    // METODOS HEREDADOS.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction and stores the version only after
        // onCreate returns. If any statement here throws, the whole creation is rolled back, and
        // the next open tries again from an empty file.
        db.execSQL(CREATETABLE_CONFIG);
        db.execSQL(CREATETABLE_CLIENTE);
		// ClienteListaPrecio is created right after Cliente. No constraint links the two, so the
		// table order here has no effect on whether they can be created.
		db.execSQL(CREATETABLE_CLIENTELISTAPRECIO);
        db.execSQL(CREATETABLE_COMBO);
        db.execSQL(CREATETABLE_COMBOITEM);
        db.execSQL(CREATETABLE_COMBOGRUPO);
        db.execSQL(CREATETABLE_COMBOGRUPOITEM);
        // Product tables follow the combo tables. The order matters only relative to the index
        // statements further down.
        db.execSQL(CREATETABLE_PRODUCTO);
        db.execSQL(CREATETABLE_PRODUCTOFAMILIA);
        db.execSQL(CREATETABLE_PEDIDO);
        db.execSQL(CREATETABLE_PEDIDOITEM);
        db.execSQL(CREATETABLE_PRODUCTOLISTAPRECIO);
        db.execSQL(CREATETABLE_PRODUCTOLISTAPRECIOITEM);
        db.execSQL(CREATETABLE_PRODUCTOMARCA);
        // Venta has no index statement in this method, so queries on it by ClienteID scan the
        // whole table.
        db.execSQL(CREATETABLE_VENTA);

        // The collection tables come next. CobroItem refers to Cobro and Venta only by ID values.
        db.execSQL(CREATETABLE_COBRO);
        db.execSQL(CREATETABLE_COBROITEM);

        // GpsTrack keys on a text TrackID, so whatever writes a point must produce a unique string
        // for each row.
        db.execSQL(CREATETABLE_GPSTRACK);
        db.execSQL(CREATETABLE_PEDIDOITEMTEMP);
        db.execSQL(CREATETABLE_PRODUCTOSTOCK);
        db.execSQL(CREATETABLE_PROMOCIONES);
        // Secuencias is the last table created. The eleven index statements at the end of this
        // method depend on it already existing.
        db.execSQL(CREATETABLE_SECUENCIAS);
        // Agrego los indices mientras esta pelada la base.
        db.execSQL(CREATEINDEX_CONFIG);
        // Every index statement must run after its table's CREATE TABLE. Moving one above its
        // table makes execSQL throw "no such table", and that rolls back all of onCreate.
        db.execSQL(CREATEINDEX_CLIENTE_RAZONSOCIAL);
        db.execSQL(CREATEINDEX_CLIENTE_LISTAID);
        db.execSQL(CREATEINDEX_CLIENTE_ZONAID);
        db.execSQL(CREATEINDEX_CLIENTE_SECCIONID);
        db.execSQL(CREATEINDEX_CLIENTE_LAT);
        db.execSQL(CREATEINDEX_CLIENTE_LNG);
        /* Indice de la tabla Cliente Lista de Precio */
        db.execSQL(CREATEINDEX_CLIENTELISTAPRECIO_LISTAID);
        db.execSQL(CREATEINDEX_COMBO_DESCRIPCION);
        db.execSQL(CREATEINDEX_COMBO_DESDE);
        db.execSQL(CREATEINDEX_COMBO_HASTA);
        db.execSQL(CREATEINDEX_COMBOGRUPOITEM_COMBOGRUPOID);
        db.execSQL(CREATEINDEX_COMBOGRUPOITEM_PRODUCTOID);
        db.execSQL(CREATEINDEX_PEDIDOITEMTEMP_PRODUCTOID);
        db.execSQL(CREATEINDEX_PEDIDOITEMTEMP_COMBOID);
        db.execSQL(CREATEINDEX_PEDIDOITEMTEMP_GRUPOID);
        // These are the two GpsTrack indexes, on its text PedidoID and ClienteID columns.
        db.execSQL(CREATEINDEX_GPSTRACK_PEDIDOID);
        db.execSQL(CREATEINDEX_GPSTRACK_CLIENTEID);
        db.execSQL(CREATEINDEX_COMBOITEM_COMBOID);
        db.execSQL(CREATEINDEX_COMBOITEM_PRODUCTOID);
        db.execSQL(CREATEINDEX_COMBOITEM_COMBOGRUPOID);
        db.execSQL(CREATEINDEX_PRODUCTOFAMILIA_FAMILIAID);
        db.execSQL(CREATEINDEX_PRODUCTOMARCA_MARCAID);
        db.execSQL(CREATEINDEX_PRODUCTO_PRODUCTOID);
        db.execSQL(CREATEINDEX_PRODUCTO_MARCAID);
        db.execSQL(CREATEINDEX_PRODUCTO_FAMILIAID);
        db.execSQL(CREATEINDEX_PRODUCTO_DESCRIPCIONLARGA);
        db.execSQL(CREATEINDEX_PRODUCTO_PROVEEDORID);
        // Pedido and its items are indexed on the columns that join them to clients, products,
        // combos and groups.
        db.execSQL(CREATEINDEX_PEDIDO_CLIENTEID);
        db.execSQL(CREATEINDEX_PEDIDOITEM_PEDIDOID);
        db.execSQL(CREATEINDEX_PEDIDOITEM_PRODUCTOID);
        db.execSQL(CREATEINDEX_PEDIDOITEM_COMBOID);
        db.execSQL(CREATEINDEX_PEDIDOITEM_GRUPOID);
        db.execSQL(CREATEINDEX_PRODUCTOLISTAPRECIOITEM_PRECIOITEMID);
        db.execSQL(CREATEINDEX_PRODUCTOLISTAPRECIOITEM_PRECIOID);
        db.execSQL(CREATEINDEX_PRODUCTOLISTAPRECIOITEM_PRODUCTOID);
        db.execSQL(CREATEINDEX_PRODUCTOLISTAPRECIOITEM_PRECIOFINAL);
        // Promociones gets its index only here, after all the product price index statements.
        db.execSQL(CREATEINDEX_PROMOCIONES_IDPROMOCION);
        db.execSQL(CREATEINDEX_PRODUCTOLISTAPRECIO_PRECIOID);
        db.execSQL(CREATEINDEX_PRODUCTOLISTAPRECIO_DESDE);
        db.execSQL(CREATEINDEX_PRODUCTOLISTAPRECIO_HASTA);
        // The Secuencias indexes run last and follow the column order of the CREATE TABLE
        // statement, IDLista1 through IDLista10.
        db.execSQL(CREATEINDEX_SECUENCIAID);
        db.execSQL(CREATEINDEX_IDLISTA1);
        db.execSQL(CREATEINDEX_IDLISTA2);
        db.execSQL(CREATEINDEX_IDLISTA3);
        db.execSQL(CREATEINDEX_IDLISTA4);
        db.execSQL(CREATEINDEX_IDLISTA5);
        db.execSQL(CREATEINDEX_IDLISTA6);
        db.execSQL(CREATEINDEX_IDLISTA7);
        db.execSQL(CREATEINDEX_IDLISTA8);
        db.execSQL(CREATEINDEX_IDLISTA9);
        db.execSQL(CREATEINDEX_IDLISTA10);
    }

    /**
     * SQLiteOpenHelper calls this only when the version stored in the file is lower than
     * DATABASE_VERSION. The body is empty, so if that happens the existing tables and rows stay as
     * they are, and the helper then records the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

}
