/*
 * Declares a contract with one setup method that view logic classes implement.
 */
package com.galnera.printegrator.gui.viewlogic;

public interface ViewLogic {

	/**
	 * Takes no arguments and returns nothing, so implementations work only through side effects.
	 */
	public void initViewLogic(); 

}
