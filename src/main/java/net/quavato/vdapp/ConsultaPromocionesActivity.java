/*
 * Fills two lists on creation: the promotion texts, and one row per combo that has items. A tap on
 * a combo looks up its id by the row's position and opens ComboActivity.
 */
package net.quavato.vdapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Promotions (as text) and the combos that have items; a tap on a combo opens ComboActivity.
 */
public class ConsultaPromocionesActivity extends Activity {

	/**
	 * Kept in step with the combos list: row i of the combo list has its id at index i, so both
	 * must be filled in the same loop.
	 */
	private final ArrayList<String> comboIDs = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultapromociones);

		findViewById(R.id.btnVolver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<String> promociones = new ArrayList<String>();
		VDDatabasePromocionesAdapter promocionesDB = new VDDatabasePromocionesAdapter(this).open();
		Cursor p = promocionesDB.selectAll();
		// A new cursor starts before the first row, so moveToNext walks every row, including the
		// first; column 1 is the promotion text.
		while (p.moveToNext()) {
			promociones.add(p.getString(1));
		}
		p.close();
		promocionesDB.close();

		ArrayList<String> combos = new ArrayList<String>();
		VDDatabaseComboAdapter comboDB = new VDDatabaseComboAdapter(this).open();
		Cursor c = comboDB.selectAllConItems();
		if (c != null && c.moveToFirst()) {
			do {
				comboIDs.add(c.getString(0));
				// The label is the id, a colon and the name, then column 3 in brackets after
				// "hasta".
				combos.add(c.getString(0) + ": " + c.getString(1) + " (hasta " + c.getString(3) + ")");
			} while (c.moveToNext());
		}
		comboDB.close();

		((ListView) findViewById(R.id.listViewPromociones)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, promociones));
		ListView lvCombos = (ListView) findViewById(R.id.listViewCombos);
		lvCombos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, combos));
		lvCombos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Intent i = new Intent(ConsultaPromocionesActivity.this, ComboActivity.class);
				// The id goes as a string, the same as it was read from column 0.
				i.putExtra("comboid", comboIDs.get(position));
				startActivity(i);
			}
		});
	}
}
