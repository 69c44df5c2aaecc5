package com.bradano.cctv.bt.activities.interfaces;

import com.bradano.cctv.bt.utils.AddFormType;

/**
 * Callbacks for an add form that keeps saved values per form type.
 */
public interface FormListener {
	/**
	 * Obsługa kliknięcia w formularzu
	 * @param type
	 * 			typ formularza
	 * @param value
	 * 			the field's value, the login on the login page
	 * @param secondValue
	 * 			the password on the login page, otherwise null
	 */
	public void onClick(AddFormType type, String value, String secondValue);
	
	/**
	 * Metoda informująca, czy dla danego typu formularza zapisano wartość
	 * 
	 * @param type
	 * 				typ formularza 
	 * @return
	 * 				czy zapisano wartość
	 */
	public boolean hasSaved(AddFormType type);
	
	/**
	 * Metoda zwracająca wartosc dla konkretnego typu formularza jeśli hasSaved zwraca true
	 *
	 * @param type
	 * 			typ formularza
	 * @return
	 * 			wartość pola
	 */
	public String getSaved(AddFormType type);
	
	/**
	 * Metoda czyszcząca zapisane wartości
	 */
	public void clear();
	
	/**
	 * Metoda zapisująca obecny formularz danego typu
	 * 
	 * @param type
	 * 				typ formularza
	 * @param value
	 * 				zapisywana wartość
	 */
	public void saveCurrent(AddFormType type, String value);
}
