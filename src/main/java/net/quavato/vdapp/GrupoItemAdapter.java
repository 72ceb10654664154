/*
 * Fills a list of combo group items for ComboCrearUnoActivity. It holds the items, draws each row
 * with its description, quantity and ids, and passes the plus and minus presses back to the
 * activity's recorreradapter with the row's product id and a delta. The activity adds and removes
 * items with addItem and removeItem, each of which refreshes the list. The adapter never changes
 * quantities itself, so new values appear only after the activity changes the items and the list
 * redraws.
 */
package net.quavato.vdapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GrupoItemAdapter extends BaseAdapter {
    
/**
 * Backing list; its order is the row order, and getItem and getView index into it directly by
 * position.
 */
private ArrayList<ComboGrupoItemClass> items = new ArrayList<ComboGrupoItemClass>();
/**
 * Items are always inserted at this counter, the end of the list; removeItem lowers it again.
 */
private int myposition=0;
private ComboCrearUnoActivity mActivity=null;
private LayoutInflater mInflater=null;

/**
 * With no activity and no inflater, getView builds no row and returns null.
 */
public GrupoItemAdapter() { mActivity=null; mInflater=null; }

/**
 * The inflater comes from the activity's LAYOUT_INFLATER_SERVICE and is reused for every new row.
 */
public GrupoItemAdapter(ComboCrearUnoActivity mAct) {
	mActivity = mAct;
	mInflater=(LayoutInflater)mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}



/**
 * Inserting at myposition appends only while the list changes through these two methods alone,
 * which keeps myposition equal to items.size().
 */
public void addItem(final ComboGrupoItemClass it) { 
	 items.add(myposition,it); 
	 myposition++;
	 notifyDataSetChanged(); 
}

public void removeItem(final ComboGrupoItemClass it) { 
	// ArrayList.remove matches by equals and removes only the first match; the counter drops only
	// when something was removed, so removing an unknown item keeps it in step with the list.
	if (items.remove(it)) myposition--; 
	notifyDataSetChanged(); 
}

/**
 * Rows are recycled, so listeners, tags and the background are reset on every call; a row with
 * product id 0 has no background.
 */
@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	View v = null;
	
	if (mActivity!=null) {
		
		v = convertView;
	    if (v == null) {
	        // A new row is inflated only when there is no recycled convertView; a reused row keeps
	        // its child views and gets new values below.
	        v = mInflater.inflate(R.layout.combocrearunolistitem, null);
	    }
	    
        ComboGrupoItemClass o = items.get(position);
        
        if (o != null) {
        	TextView tvDE = (TextView)v.findViewById(R.id.lblDescripcion);        
        	TextView tvCA = (TextView)v.findViewById(R.id.lblCantidad);
        	TextView tvCU = (TextView)v.findViewById(R.id.lblCajasUnidades);
        	TextView tvPID = (TextView)v.findViewById(R.id.lblProductoID);
        	TextView tvCBO = (TextView)v.findViewById(R.id.lblComboID);
        	TextView tvGRP = (TextView)v.findViewById(R.id.lblComboGrupoID);
	        ImageButton btnMenos = (ImageButton)v.findViewById(R.id.btnMenos);
    		ImageButton btnMas = (ImageButton)v.findViewById(R.id.btnMas);
    		LinearLayout ly = (LinearLayout)v.findViewById(R.id.linearLayout1);
    		
    		// Example: product id 5 with quantity 0 gets the plain product background, quantity 3
    		// gets the hover background, and product id 0 or below clears the background.
    		if (o.getProductoID()>0) {
    			if (o.getCantidad() <=0) {
    				ly.setBackgroundResource(R.drawable.pedidos_items_background_producto);
    			} else {
    				ly.setBackgroundResource(R.drawable.cliente_gradient_bg_hover);
    			}
    		} else {
    			ly.setBackgroundResource(0);
    		}
    		
    		// The item is stored as each button's tag and read back inside the listener at click
    		// time, so a recycled button acts on the item its row now shows.
    		btnMas.setTag(o);
    		btnMenos.setTag(o);	    		
	        btnMenos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ComboGrupoItemClass o = (ComboGrupoItemClass)v.getTag();
					// A short press on minus passes the row's product id with -1; a short press on
					// plus passes +1.
					mActivity.recorreradapter(o.getProductoID(),-1);
				}
			});
	        
	        btnMenos.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					
					ComboGrupoItemClass o = (ComboGrupoItemClass)v.getTag();					
					// A long press sends -10 on minus and -999 on plus. Returning true consumes it,
					// so the normal click does not fire as well.
					mActivity.recorreradapter(o.getProductoID(),-10);
					
					return true;
				}
			});
	        
	        btnMas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ComboGrupoItemClass o = (ComboGrupoItemClass)v.getTag();
					mActivity.recorreradapter(o.getProductoID(),1);
				}
			});
	        
	        btnMas.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					
					ComboGrupoItemClass o = (ComboGrupoItemClass)v.getTag();					
					mActivity.recorreradapter(o.getProductoID(),-999);					
					return true;
				}
			});
	        
	        if (tvDE != null) {
	        	tvDE.setText(o.getDescripcion());              
	        }
	        if (tvCA != null) {
	        	tvCA.setText(String.valueOf(o.getCantidad()));             
	        }
	        if (tvPID != null) {
	        	tvPID.setText(String.valueOf(o.getProductoID()));              
	        }
	        if (tvCBO != null) {
	        	// The combo id is shown with a percent sign appended.
	        	tvCBO.setText(String.valueOf(o.getComboID())+"%");             
	        }
	        if (tvGRP != null) {
	        	tvGRP.setText(String.valueOf(o.getComboGrupoID()));              
	        }
	        if (tvCU != null) {
	        	// Unlike the other fields, this text is set only when the item's value is
	        	// non-null.
	        	if (o.getCajasUnidades() != null) {
	        		tvCU.setText(o.getCajasUnidades());
	        	}	          
	        }
        	}
        
	}
	
	return v;
}



@Override
public int getCount() {
    return items.size();
}

@Override
public Object getItem(int pos) {
    return items.get(pos);
}

@Override
public long getItemId(int pos) {
    // The id is just the position, so ids shift when items are removed and do not identify an
    // item.
    return pos;                  
}  




}
