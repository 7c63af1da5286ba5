/*
 * Adapts an OptionsItem array to a list, filling each row's two text views from one item and
 * reusing recycled rows through a holder stored in the view tag.
 */
package com.weldevo.piano.options;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pl.weldevo.pianolessons.R;

public class OptionsArray extends ArrayAdapter<OptionsItem>
{
    Context m_Context;
    int m_nLayoutID;
    OptionsItem[] m_Elements = null;
    
    public OptionsArray(Context context, int layoutID, OptionsItem[] data) {
        super(context, layoutID, data);
        m_nLayoutID = layoutID;
        m_Context = context;        
        m_Elements = data;        
    }
    
    /**
     * Set elements
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View elem = convertView;
        OptionsHolder holder = null;
        
        // A recycled row already carries its holder in the tag, so inflation and findViewById run
        // only for new rows; the cast requires the context to be an Activity.
        if ( elem == null ) {            
            LayoutInflater inflater = ((Activity)m_Context).getLayoutInflater();
            elem = inflater.inflate(m_nLayoutID, parent, false);
            holder = new OptionsHolder();
       
            holder.primary = (TextView)elem.findViewById(R.id.options_item_primary);
            holder.secondary = (TextView)elem.findViewById(R.id.options_item_secondary);
            
            elem.setTag(holder);
        } else
            holder = (OptionsHolder)elem.getTag();
        
        // Position indexes the array passed to the constructor, so it must stay below that array's
        // length.
        OptionsItem elements = m_Elements[position];
        holder.primary.setText(elements.primary);
        holder.secondary.setText(elements.secondary);
        
        return elem;
    }
   
    /**
     * Assigned holder for component
     */
    static class OptionsHolder
    {
        TextView primary;
        TextView secondary;
    }
}
