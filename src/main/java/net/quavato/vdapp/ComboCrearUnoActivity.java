package net.quavato.vdapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Picks the products of one combo group, up to the group's maximum per combo. Aceptar writes the
 * picks to PedidoItemTemp for that group and returns RESULT_OK to ComboCrearActivity; Volver and
 * back return no picks.
 */
public class ComboCrearUnoActivity extends Activity {

	private int grupoID;
	private int maximo;
	private int comboID;

	private GrupoItemAdapter m_adapter;
	private TextView txtElegidos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combocrearuno);
		functions.setActivityOrientation(this, ((MyApp) this.getApplicationContext())
				.getScreenOrientation());

		Intent intent = getIntent();
		// The extras are strings and must parse as ints. A missing one makes Integer.parseInt
		// throw NumberFormatException.
		this.grupoID = Integer.parseInt(intent.getStringExtra("grupoid"));
		this.maximo = Integer.parseInt(intent.getStringExtra("maximo"));
		this.comboID = Integer.parseInt(intent.getStringExtra("comboid"));

		((TextView) findViewById(R.id.lblTitulo)).setText(intent.getStringExtra("titulo"));
		txtElegidos = (TextView) findViewById(R.id.txtElegidos);

		findViewById(R.id.btnAceptar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guardar();
			}
		});
		findViewById(R.id.btnVolver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fillListProductos();
	}

	//region Lista

	/** The group's products, with the units already picked for this group in PedidoItemTemp. */
	private void fillListProductos() {
		m_adapter = new GrupoItemAdapter(this);
		String GRUPO = String.valueOf(this.grupoID);

		VDDatabaseComboGrupoItemAdapter comboGrupoItemDB = new VDDatabaseComboGrupoItemAdapter(this).open();
		VDDatabasePedidoItemTemporal tempDB = new VDDatabasePedidoItemTemporal(this).open();
		Cursor c = comboGrupoItemDB.selectProductosParaSpinner(GRUPO);
		if (c != null && c.moveToFirst()) {
			do {
				ComboGrupoItemClass it = new ComboGrupoItemClass();
				it.setProductoID(c.getInt(0));
				it.setDescripcion(c.getString(1));
				it.setComboID(this.comboID);
				it.setComboGrupoID(this.grupoID);
				m_adapter.addItem(it);
			} while (c.moveToNext());
		}
		// Saved picks (column 0 product, column 3 units) are replayed from 0 through
		// recorreradapter, so they are clamped to the maximum in the order they come. Products no
		// longer in the group are skipped.
		Cursor temp = tempDB.selectGrupo(GRUPO);
		if (temp != null && temp.moveToFirst()) {
			do {
				recorreradapter(temp.getInt(0), temp.getInt(3));
			} while (temp.moveToNext());
		}
		tempDB.close();
		comboGrupoItemDB.close();

		((ListView) findViewById(R.id.listView1)).setAdapter(m_adapter);
		actualizarElegidos();
	}

	/**
	 * Changes a product's units by cantidad, kept between 0 and what the group's maximum leaves
	 * after the other products; -999 gives the product all that is left.
	 */
	public void recorreradapter(int productoID, int cantidad) {
		int otros = 0;
		ComboGrupoItemClass elegido = null;
		for (int i = 0; i < m_adapter.getCount(); i++) {
			ComboGrupoItemClass o = (ComboGrupoItemClass) m_adapter.getItem(i);
			if (o.getProductoID() == productoID) {
				elegido = o;
			} else {
				otros += o.getCantidad();
			}
		}
		if (elegido != null) {
			// For example, maximo 5 with 2 units on other products leaves 3. Then +4 on a product
			// holding 1 gives 3, -999 gives 3, and -2 on 1 gives 0.
			int libre = this.maximo - otros;
			int nueva = (cantidad == -999) ? libre : elegido.getCantidad() + cantidad;
			// If the other products already exceed the maximum, libre is negative and this product
			// drops to 0.
			elegido.setCantidad(Math.max(0, Math.min(nueva, libre)));
			m_adapter.notifyDataSetChanged();
			actualizarElegidos();
		}
	}

	private void actualizarElegidos() {
		int total = 0;
		for (int i = 0; i < m_adapter.getCount(); i++) {
			total += ((ComboGrupoItemClass) m_adapter.getItem(i)).getCantidad();
		}
		txtElegidos.setText("Elegidos " + total + " de " + this.maximo);
	}

	//endregion

	/** Replaces this group's picks in PedidoItemTemp and returns RESULT_OK. */
	private void guardar() {
		VDDatabasePedidoItemTemporal tempDB = new VDDatabasePedidoItemTemporal(this).open();
		// Deleting first removes products set back to 0. Only positive quantities are written
		// again.
		tempDB.deleteGrupo(String.valueOf(this.grupoID));
		for (int i = 0; i < m_adapter.getCount(); i++) {
			ComboGrupoItemClass o = (ComboGrupoItemClass) m_adapter.getItem(i);
			if (o.getCantidad() > 0) {
				tempDB.insert(String.valueOf(o.getProductoID()), String.valueOf(this.comboID),
						String.valueOf(this.grupoID), String.valueOf(o.getCantidad()));
			}
		}
		tempDB.close();
		setResult(RESULT_OK);
		finish();
	}
}
