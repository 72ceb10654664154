/*
 * Renders one row of a product list from a PedidoBuscarProductoRubrosClass. It fills two text
 * lines, shows the order-line summary only when the row carries an item, and adds a checkbox only
 * when the caller passes an id set. The checkboxes change that set in place, so the caller reads
 * the picks straight from its own set. Passing null hides every checkbox, as the price look-up
 * does.
 */
package net.quavato.vdapp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

/**
 * Rows of the product picker and of the price look-up: families (blue), products and combos, with
 * the order's current line under a product when there is one. Products can be checked for a
 * multiple selection when a set of checked ids is given.
 */
public class BuscarProductoAdapter extends ArrayAdapter<PedidoBuscarProductoRubrosClass> {

    /**
     * Ids of the checked products, shared with the caller and changed in place; null turns
     * checking off for every row.
     */
    private final Set<Integer> marcados;

    public BuscarProductoAdapter(Context context, List<PedidoBuscarProductoRubrosClass> items, Set<Integer> marcados) {
        super(context, R.layout.buscarproductolistviewrow, items);
        this.marcados = marcados;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.buscarproductolistviewrow, parent, false);
        }
        final PedidoBuscarProductoRubrosClass o = getItem(position);
        TextView linea1 = (TextView) v.findViewById(R.id.txtProductoLinea1);
        linea1.setText(o.getLinea1());
        // Only product rows are black; every other row gets the blue colour, whatever else it
        // holds.
        linea1.setTextColor(o.getEsProducto() ? Color.BLACK : Color.parseColor("#1565C0"));
        ((TextView) v.findViewById(R.id.txtProductoLinea2)).setText(o.getLinea2());

        TextView item = (TextView) v.findViewById(R.id.txtProductoItem);
        // The summary is hidden with GONE rather than left empty, so a recycled view doesn't keep
        // the previous row's summary and the row collapses to two lines.
        if (o.getItem() != null) {
            item.setText("En pedido: " + o.getCantidad() + " u.  Bonif: " + o.getBonificacion() + "%  Total: $" + o.getTotalItem());
            item.setVisibility(View.VISIBLE);
        } else {
            item.setVisibility(View.GONE);
        }

        CheckBox chk = (CheckBox) v.findViewById(R.id.chkProductoMarcado);
        boolean marcable = marcados != null && o.getEsProducto() && !o.getEsCombo();
        chk.setVisibility(marcable ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked; otherwise restoring the state of a
        // recycled view would fire the previous row's listener and add or remove that row's id.
        chk.setOnCheckedChangeListener(null);
        // marcable is tested first, so a null set is never read; the checked state is looked up by
        // FamiliaID, the same key the listener stores.
        chk.setChecked(marcable && marcados.contains(o.getFamiliaID()));
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                // A Set ignores a repeated add, so checking an already stored id changes nothing.
                if (checked) {
                    marcados.add(o.getFamiliaID());
                } else {
                    marcados.remove(o.getFamiliaID());
                }
            }
        });
        return v;
    }
}
