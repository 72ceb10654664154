/*
 * Holds an in-memory list of ComboItemClass rows that only grows by appending, and draws each row
 * with the comboitem layout. The row's position doubles as its id. Each refresh sets every field
 * and the background again, because list views reuse old rows.
 */
package net.quavato.vdapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of a combo (row layout comboitem), in the order they are added. Each row's description
 * carries its ComboItemClass as tag, which ComboCrearActivity reads on a click. Group headers
 * (no product, a group) get the combo background.
 */
public class ComboItemAdapter extends BaseAdapter {

	private ArrayList<ComboItemClass> items = new ArrayList<ComboItemClass>();
	private LayoutInflater mInflater;

	public ComboItemAdapter(Context context) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final ComboItemClass it) {
		items.add(it);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(final int pos) {
		// The position is the id, which only stays stable because rows are only ever appended.
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.comboitem, null);
		}
		ComboItemClass o = items.get(position);
		// A header has no product but a group; a row with both ids 0 is drawn as a product.
		boolean esGrupo = o.getProductoID() == 0 && o.getComboGrupoID() != 0;
		// Set on every call, because a recycled view still has the previous row's background.
		v.setBackgroundResource(esGrupo ? R.drawable.pedidos_items_background_combo : R.drawable.pedidos_items_background_producto);

		TextView tvDE = (TextView) v.findViewById(R.id.txtComboItemDescripcion);
		tvDE.setText(o.getDescripcion());
		// ComboCrearActivity gets the clicked row's data back from this tag.
		tvDE.setTag(o);
		((TextView) v.findViewById(R.id.txtComboItemCantidad)).setText(String.valueOf(o.getCantidad()));
		((TextView) v.findViewById(R.id.txtComboItemPrecio)).setText(String.valueOf(o.getPrecio()));
		((TextView) v.findViewById(R.id.txtComboItemBonificacion)).setText(o.getBonificacion() == 0 ? "" : String.valueOf(o.getBonificacion()) + "%");
		((TextView) v.findViewById(R.id.txtComboItemPrecioBonificado)).setText(String.valueOf(o.getPrecioBonificado()));
		((TextView) v.findViewById(R.id.txtComboTotalItem)).setText(String.valueOf(o.getTotalItem()));
		return v;
	}
}
