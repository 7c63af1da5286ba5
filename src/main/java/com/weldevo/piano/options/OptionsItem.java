/*
 * Holds one options row: a title in primary and its current value in secondary.
 */
package com.weldevo.piano.options;

public class OptionsItem {
    public OptionsItem(){
        super();
    }

    public OptionsItem(String txt1, String txt2){
        super();
        primary = txt1;
        secondary = txt2;
    }

	public String primary;
	public String secondary;
}
